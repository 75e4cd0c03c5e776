// Stand-in for the IDE host's ProjectManager: opens a project folder.
package com.intellij.openapi.project;

import com.intellij.openapi.project.impl.ProjectImpl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();
  private final List<Project> myOpenProjects = new ArrayList<>();

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public Project loadAndOpenProject(String filePath) {
    Project project = new ProjectImpl(Path.of(filePath).toAbsolutePath().normalize());
    myOpenProjects.add(project);
    return project;
  }

  public Project[] getOpenProjects() {
    return myOpenProjects.toArray(new Project[0]);
  }
}
