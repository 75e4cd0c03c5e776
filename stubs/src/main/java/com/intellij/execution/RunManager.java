// Stand-in for the IDE host's RunManager: the project's stored run configurations (none are stored here).
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import java.util.List;

public class RunManager {
  private static final RunManager INSTANCE = new RunManager();

  public static RunManager getInstance(Project project) {
    return INSTANCE;
  }

  /** The configuration selected in the toolbar (none here). */
  public RunnerAndConfigurationSettings getSelectedConfiguration() {
    return null;
  }

  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return List.of();
  }
}
