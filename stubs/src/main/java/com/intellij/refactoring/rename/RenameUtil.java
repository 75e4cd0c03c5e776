// Stand-in for the IDE host's RenameUtil: only what this plug-in calls.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

public final class RenameUtil {
  private RenameUtil() {
  }

  /** Renames the reference of the usage to the new name. */
  public static void rename(UsageInfo usage, String newName) {
    PsiReference reference = usage.getElement() == null ? null : usage.getElement().getReference();
    if (reference != null) reference.handleElementRename(newName);
  }
}
