// Stand-in for the IDE host's CompletionUtil: only what this plug-in calls (completion runs on the file itself here,
// so an element is its own original).
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public final class CompletionUtil {
  private CompletionUtil() {
  }

  public static <T extends PsiElement> T getOriginalOrSelf(T psi) {
    return psi;
  }
}
