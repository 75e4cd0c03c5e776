// Stand-in for the IDE host's ProjectScope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

/**
 * Project scope and all scope are the same files here, those under the project folder, whereas in
 * the IDE the all scope also takes in libraries.
 */
public final class ProjectScope {
  private ProjectScope() {
  }

  public static GlobalSearchScope getProjectScope(Project project) {
    return GlobalSearchScope.allScope(project);
  }

  public static GlobalSearchScope getAllScope(Project project) {
    return GlobalSearchScope.allScope(project);
  }
}
