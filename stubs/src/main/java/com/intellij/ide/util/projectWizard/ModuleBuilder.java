// Stand-in for the IDE host's ModuleBuilder (extension point com.intellij.moduleBuilder): a kind of module in the New
// Project wizard, which sets the new project up.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class ModuleBuilder {
  public static final ExtensionPointName<ModuleBuilder> EP_NAME = ExtensionPointName.create("com.intellij.moduleBuilder");

  private String myName;

  public abstract String getBuilderId();

  /** The module name typed in the wizard. */
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public String getContentEntryPath() {
    return null;
  }

  public abstract String getPresentableName();

  public abstract Icon getNodeIcon();

  /** Sets up the new project with what the wizard collected. */
  public abstract void setupProject(Project project, WizardContext context);
}
