// Stand-in for the host Python plug-in's PydevConsoleRunnerUtil: only what this plug-in calls.
package com.jetbrains.python.console;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.remote.PyRemotePathMapper;

import java.util.Map;

public final class PydevConsoleRunnerUtil {
  private PydevConsoleRunnerUtil() {
  }

  /** Local interpreters need no mapping. */
  public static PyRemotePathMapper getPathMapper(Project project, Sdk sdk, PyConsoleOptions.PyConsoleSettings settings) {
    return null;
  }

  /**
   * Adds nothing in this stub, unlike the plug-in.
   */
  public static Map<String, String> addDefaultEnvironments(Sdk sdk, Map<String, String> envs) {
    return envs;
  }
}
