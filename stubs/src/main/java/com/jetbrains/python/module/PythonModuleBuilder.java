// Stand-in for the host Python plug-in's PythonModuleBuilder: the new Python module's content root and interpreter.
package com.jetbrains.python.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.SourcePathsBuilder;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class PythonModuleBuilder extends ModuleBuilder implements SourcePathsBuilder {
  private final List<Runnable> mySdkChangedListeners = new ArrayList<>();
  private String myContentEntryPath;
  private Sdk mySdk;

  @Override public String getBuilderId() { return "PythonModuleBuilder"; }

  @Override public String getPresentableName() { return "Python"; }

  @Override public Icon getNodeIcon() { return null; }

  @Override
  public void setupProject(Project project, WizardContext context) {
  }

  @Override
  public String getContentEntryPath() {
    return myContentEntryPath;
  }

  public void setContentEntryPath(String path) {
    myContentEntryPath = path;
  }

  public Sdk getSdk() {
    return mySdk;
  }

  public void setSdk(Sdk sdk) {
    mySdk = sdk;
    mySdkChangedListeners.forEach(Runnable::run);
  }

  public void addSdkChangedListener(Runnable listener) {
    mySdkChangedListeners.add(listener);
  }
}
