// Stand-in for the IDE host's ProjectTemplatesFactory (extension point com.intellij.projectTemplatesFactory): the
// templates of the New Project list, by group.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class ProjectTemplatesFactory {
  public static final ExtensionPointName<ProjectTemplatesFactory> EP_NAME =
    ExtensionPointName.create("com.intellij.projectTemplatesFactory");

  public abstract String[] getGroups();

  public abstract ProjectTemplate[] createTemplates(String group, WizardContext context);
}
