// Stand-in for the host Python plug-in's AbstractPythonTestRunConfiguration: a Python run configuration running tests.
package com.jetbrains.python.testing;

import com.intellij.execution.Location;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

public abstract class AbstractPythonTestRunConfiguration<T extends AbstractPythonTestRunConfiguration<T>> extends AbstractPythonRunConfiguration<T> {
  private final RunConfigurationModule myConfigurationModule;

  protected AbstractPythonTestRunConfiguration(Project project, ConfigurationFactory factory, String runnerName) {
    super(project, factory);
    myConfigurationModule = new RunConfigurationModule(project);
  }

  public RunConfigurationModule getConfigurationModule() {
    return myConfigurationModule;
  }

  /** The process runs with PYTHONUNBUFFERED set (the stand-in always sets it). */
  protected void setUnbufferedEnv() {
  }

  public String getTestSpec(Location<?> location, AbstractTestProxy failedTest) {
    return null;
  }
}
