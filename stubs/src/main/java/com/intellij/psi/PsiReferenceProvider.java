// Stand-in for the IDE host's PsiReferenceProvider: the references of an element a pattern picked.
package com.intellij.psi;

import com.intellij.util.ProcessingContext;

public abstract class PsiReferenceProvider {
  public abstract PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context);
}
