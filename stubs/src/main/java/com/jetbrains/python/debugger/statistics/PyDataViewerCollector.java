// Stand-in for the host Python plug-in's PyDataViewerCollector: usage statistics of the data viewer (not sent).
package com.jetbrains.python.debugger.statistics;

import com.intellij.openapi.project.Project;

public final class PyDataViewerCollector {
  private PyDataViewerCollector() {
  }

  public static void logDataOpened(Project project, String type, int dimensions, int rows, int columns) {
  }
}
