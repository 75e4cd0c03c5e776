// Stand-in for the IDE host's GlobalSearchScope: the files under a project's folder.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class GlobalSearchScope {
  private final Project myProject;

  private GlobalSearchScope(Project project) {
    myProject = project;
  }

  public static GlobalSearchScope allScope(Project project) {
    return new GlobalSearchScope(project);
  }

  public Project getProject() {
    return myProject;
  }

  public static GlobalSearchScope projectScope(Project project) {
    return allScope(project);
  }
}
