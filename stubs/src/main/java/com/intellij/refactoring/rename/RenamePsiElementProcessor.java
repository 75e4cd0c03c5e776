// Stand-in for the IDE host's RenamePsiElementProcessor: only what this plug-in calls.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;

public class RenamePsiElementProcessor {
  private static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor();

  public static RenamePsiElementProcessor forElement(PsiElement element) {
    return DEFAULT;
  }

  /** The stand-in has no in-place rename. */
  public boolean isInplaceRenameSupported() {
    return false;
  }
}
