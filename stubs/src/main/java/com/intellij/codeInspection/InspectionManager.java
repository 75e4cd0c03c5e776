// Stand-in for the IDE host's InspectionManager: only what this plug-in calls.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public class InspectionManager {
  private final Project myProject;

  public InspectionManager(Project project) {
    myProject = project;
  }

  public static InspectionManager getInstance(Project project) {
    return project.getService(InspectionManager.class);
  }

  public Project getProject() {
    return myProject;
  }
}
