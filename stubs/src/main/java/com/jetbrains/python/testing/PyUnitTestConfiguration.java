// Stand-in for the host Python plug-in's PyUnitTestConfiguration: a unittest run configuration and its target (the
// stand-in runs no tests).
package com.jetbrains.python.testing;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant;

public class PyUnitTestConfiguration extends AbstractPythonRunConfiguration<PyUnitTestConfiguration> {
  private final Target myTarget = new Target();

  public PyUnitTestConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory);
  }

  public Target getTarget() {
    return myTarget;
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    // Gives null here, so callers get no state; the host configuration returns one that runs
    // tests.
    return null;
  }

  /** What the tests run on: a path, a module name or a custom target. */
  public static final class Target {
    private PyRunTargetVariant myTargetType = PyRunTargetVariant.PYTHON;
    private String myTarget = "";

    public PyRunTargetVariant getTargetType() {
      return myTargetType;
    }

    public void setTargetType(PyRunTargetVariant targetType) {
      myTargetType = targetType;
    }

    public String getTarget() {
      return myTarget;
    }

    public void setTarget(String target) {
      myTarget = target;
    }
  }
}
