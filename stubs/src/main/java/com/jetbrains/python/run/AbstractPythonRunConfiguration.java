// Stand-in for the host Python plug-in's AbstractPythonRunConfiguration: interpreter, its options and the
// working directory of a Python run.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;

public abstract class AbstractPythonRunConfiguration<T extends AbstractPythonRunConfiguration<T>> implements RunConfiguration {
  private final Project myProject;
  private String myName;
  private String mySdkHome;
  private String myInterpreterOptions = "";
  private String myWorkingDirectory;

  protected AbstractPythonRunConfiguration(Project project, String name) {
    myProject = project;
    myName = name;
  }

  @Override public Project getProject() { return myProject; }

  @Override public String getName() { return myName; }

  public void setName(String name) { myName = name; }

  public String getSdkHome() { return mySdkHome; }

  public void setSdkHome(String sdkHome) { mySdkHome = sdkHome; }

  public Sdk getSdk() { return mySdkHome == null ? null : new ProjectJdkImpl(mySdkHome, mySdkHome); }

  public String getInterpreterOptions() { return myInterpreterOptions; }

  public void setInterpreterOptions(String options) { myInterpreterOptions = options; }

  public String getWorkingDirectory() { return myWorkingDirectory; }

  public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory = workingDirectory; }

  @Override public com.intellij.execution.configurations.ConfigurationFactory getFactory() { return null; }

  @Override public com.intellij.openapi.options.SettingsEditor<? extends RunConfiguration> getConfigurationEditor() { return null; }

  public boolean canRunWithCoverage() {
    return true;
  }

  public String getInterpreterPath() {
    return mySdkHome;
  }

  public com.intellij.openapi.module.Module getModule() {
    com.intellij.openapi.module.Module[] modules = com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules();
    return modules.length == 0 ? null : modules[0];
  }

  /** The form shows the configuration's interpreter, its options and working directory. */
  public static void copyParams(AbstractPythonRunConfiguration<?> source, AbstractPyCommonOptionsForm target) {
    target.setSdkHome(source.getSdkHome());
    target.setInterpreterOptions(source.getInterpreterOptions());
    target.setWorkingDirectory(source.getWorkingDirectory());
  }

  /** The configuration takes the form's interpreter, its options and working directory. */
  public static void copyParams(AbstractPyCommonOptionsForm source, AbstractPythonRunConfiguration<?> target) {
    target.setSdkHome(source.getSdkHome());
    target.setInterpreterOptions(source.getInterpreterOptions());
    target.setWorkingDirectory(source.getWorkingDirectory());
  }
}
