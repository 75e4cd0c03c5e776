// Stand-in for the IDE host's RefactoringSupportProvider (extension point com.intellij.lang.refactoringSupport): only
// what this plug-in overrides.
package com.intellij.lang.refactoring;

import com.intellij.psi.PsiElement;

public abstract class RefactoringSupportProvider {
  /** Whether the element is renamed in place in the editor. */
  public boolean isInplaceRenameAvailable(PsiElement element, PsiElement context) {
    return false;
  }
}
