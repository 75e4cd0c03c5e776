// Stand-in for the host Python plug-in's PythonCommandLineTargetEnvironmentProvider
// (Pythonid.pythonCommandLineTargetEnvironmentProvider): adds to a Python run's target request and execution.
package com.jetbrains.python.run.target;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.run.PythonExecution;
import com.jetbrains.python.run.PythonRunParams;

public interface PythonCommandLineTargetEnvironmentProvider {
  ExtensionPointName<PythonCommandLineTargetEnvironmentProvider> EP_NAME =
    new ExtensionPointName<>("Pythonid.pythonCommandLineTargetEnvironmentProvider");

  void extendTargetEnvironment(Project project, HelpersAwareTargetEnvironmentRequest helpersAwareTargetRequest,
                               PythonExecution pythonExecution, PythonRunParams runParams);
}
