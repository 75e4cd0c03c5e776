// Stand-in for the host Python plug-in's PyFrameworkProjectGenerator: a generator of a web framework's project.
package com.jetbrains.python.newProject;

import com.intellij.openapi.projectRoots.Sdk;

public interface PyFrameworkProjectGenerator {
  String getFrameworkTitle();

  boolean isFrameworkInstalled(Sdk sdk);
}
