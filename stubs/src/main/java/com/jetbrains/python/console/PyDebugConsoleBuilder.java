// Stand-in for the host Python plug-in's PyDebugConsoleBuilder: the console of a Python debug run.
package com.jetbrains.python.console;

import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

public class PyDebugConsoleBuilder extends TextConsoleBuilder {
  public PyDebugConsoleBuilder(Project project, Sdk sdk) {
  }
}
