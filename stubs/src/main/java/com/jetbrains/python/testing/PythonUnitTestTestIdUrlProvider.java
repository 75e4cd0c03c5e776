// Stand-in for the host Python plug-in's PythonUnitTestTestIdUrlProvider: finds unittest code by path (none here).
package com.jetbrains.python.testing;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

public final class PythonUnitTestTestIdUrlProvider {
  private PythonUnitTestTestIdUrlProvider() {
  }

  public static List<Location> findLocations(Project project, String path, String className, String methodName) {
    return Collections.emptyList();
  }
}
