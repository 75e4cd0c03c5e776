// Stand-in for the IDE host's SurroundDescriptor: only what this plug-in calls or overrides.
package com.intellij.lang.surroundWith;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface SurroundDescriptor {
  PsiElement[] getElementsToSurround(PsiFile file, int startOffset, int endOffset);

  Surrounder[] getSurrounders();

  boolean isExclusive();
}
