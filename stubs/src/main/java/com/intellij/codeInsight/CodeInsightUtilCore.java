// Stand-in for the IDE host's CodeInsightUtilCore: only what this plug-in calls.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

public class CodeInsightUtilCore {
  /** No postponed formatting here: the element is already in its final form. */
  public static <T extends PsiElement> T forcePsiPostprocessAndRestoreElement(T element) {
    return element;
  }
}
