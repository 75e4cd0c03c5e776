// Stand-in for the IDE host's ProjectManager: opens a project folder.
package com.intellij.openapi.project;

import com.intellij.openapi.project.impl.ProjectImpl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ProjectManager {
  public static final com.intellij.util.messages.Topic<ProjectManagerListener> TOPIC =
    com.intellij.util.messages.Topic.create("Project open and close events", ProjectManagerListener.class);
  private static final ProjectManager INSTANCE = new ProjectManager();
  private final List<Project> myOpenProjects = new ArrayList<>();
  private Project myDefaultProject;

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  /**
   * Unlike the IDE, opening a project here sends no projectOpened to TOPIC listeners; the project
   * is only built and added to the open list.
   */
  public Project loadAndOpenProject(String filePath) {
    Project project = new ProjectImpl(Path.of(filePath).toAbsolutePath().normalize());
    myOpenProjects.add(project);
    return project;
  }

  /** The settings project of new projects (a project over the working folder). */
  public synchronized Project getDefaultProject() {
    if (myDefaultProject == null) myDefaultProject = new ProjectImpl(Path.of("").toAbsolutePath());
    return myDefaultProject;
  }

  public Project[] getOpenProjects() {
    return myOpenProjects.toArray(new Project[0]);
  }
}
