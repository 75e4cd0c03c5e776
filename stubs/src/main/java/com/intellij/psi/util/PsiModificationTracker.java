// Stand-in for the IDE host's PsiModificationTracker: the dependency key of PSI-wide changes.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;

public interface PsiModificationTracker extends com.intellij.openapi.util.ModificationTracker {
  Object MODIFICATION_COUNT = new Object();

  long getModificationCount();

  default com.intellij.openapi.util.ModificationTracker forLanguage(com.intellij.lang.Language language) {
    return this;
  }

  /**
   * The count is always 0 here, while the IDE's count grows with each change.
   */
  static PsiModificationTracker getInstance(Project project) {
    return () -> 0;
  }
}
