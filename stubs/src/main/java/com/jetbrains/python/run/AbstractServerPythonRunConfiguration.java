// Stand-in for the host Python plug-in's AbstractServerPythonRunConfiguration: a Python run configuration of a
// server, made by a factory, tied to a module, with its own settings editor.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

public abstract class AbstractServerPythonRunConfiguration<T extends AbstractServerPythonRunConfiguration<T>>
  extends AbstractPythonRunConfiguration<T> {
  private final RunConfigurationModule myConfigurationModule;
  private boolean myUnbuffered;
  private boolean myLaunchJavascriptDebugger;

  protected AbstractServerPythonRunConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory);
    myConfigurationModule = new RunConfigurationModule(project);
  }

  public RunConfigurationModule getConfigurationModule() { return myConfigurationModule; }

  /** The process runs with PYTHONUNBUFFERED set. */
  protected void setUnbufferedEnv() { myUnbuffered = true; }

  /**
   * setUnbufferedEnv only sets this flag, so getEnvs() never holds PYTHONUNBUFFERED; the plug-in
   * puts it into the environment map.
   */
  public boolean isUnbuffered() { return myUnbuffered; }

  public boolean isLaunchJavascriptDebugger() { return myLaunchJavascriptDebugger; }

  public void setLaunchJavascriptDebugger(boolean launch) { myLaunchJavascriptDebugger = launch; }

  protected abstract SettingsEditor<T> createConfigurationEditor();

  @Override
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return createConfigurationEditor();
  }
}
