// Stand-in for the host Python plug-in's PythonConsoleRunnerFactory: the application service that makes Python
// consoles (a plug-in overrides it in its descriptor).
package com.jetbrains.python.console;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public abstract class PythonConsoleRunnerFactory {
  public static PythonConsoleRunnerFactory getInstance() {
    return ApplicationManager.getApplication().getService(PythonConsoleRunnerFactory.class);
  }

  public abstract PydevConsoleRunner createConsoleRunner(Project project, Module contextModule);
}
