// Stand-in for the IDE host's CompletionUtil: only what this plug-in calls.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public final class CompletionUtil {
  private CompletionUtil() {
  }

  /** The element of the file completion was called in, for an element of its copy (the same element here). */
  public static <T extends PsiElement> T getOriginalOrSelf(T element) {
    return element;
  }
}
