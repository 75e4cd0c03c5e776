// Stand-in for the IDE host's PsiUtilCore: only what this plug-in calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  public static PsiElement[] toPsiElementArray(Collection<? extends PsiElement> elements) {
    return elements.toArray(PsiElement.EMPTY_ARRAY);
  }
}
