// Stand-in for the IDE host's RunDialog: the dialog that edits a stored run configuration (not opened here).
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

public final class RunDialog {
  private RunDialog() {
  }

  /**
   * Opens no dialog and always gives false; the IDE's shows one and gives true on OK.
   */
  public static boolean editConfiguration(Project project, RunnerAndConfigurationSettings configuration, String title) {
    return false;
  }
}
