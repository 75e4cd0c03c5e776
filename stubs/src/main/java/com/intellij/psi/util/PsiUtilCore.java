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

  /** The leaf at the offset, the one before it at the file's end, else the file. */
  public static PsiElement getElementAtOffset(com.intellij.psi.PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return element == null ? file : element;
  }
}
