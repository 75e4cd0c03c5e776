// Stand-in for the IDE host's PsiModificationTracker: the dependency key of PSI-wide changes.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;

public interface PsiModificationTracker {
  Object MODIFICATION_COUNT = new Object();

  long getModificationCount();

  static PsiModificationTracker getInstance(Project project) {
    return () -> 0;
  }
}
