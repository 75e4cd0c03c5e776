// Stand-in for the IDE host's PsiSearchScopeUtil: only what this plug-in calls.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

public final class PsiSearchScopeUtil {
  private PsiSearchScopeUtil() {
  }

  public static boolean isInScope(SearchScope scope, PsiElement element) {
    return !(scope instanceof GlobalSearchScope global) || element.getContainingFile() == null
           || element.getContainingFile().getVirtualFile() == null || global.contains(element.getContainingFile().getVirtualFile());
  }
}
