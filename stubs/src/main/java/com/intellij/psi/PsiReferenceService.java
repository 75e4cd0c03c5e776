// Stand-in for the IDE host's PsiReferenceService. No reference contributor is registered yet, so an element
// has no contributed references.
package com.intellij.psi;

public class PsiReferenceService {
  private static final PsiReferenceService INSTANCE = new PsiReferenceService();

  public static PsiReferenceService getService() {
    return INSTANCE;
  }

  public PsiReference[] getContributedReferences(PsiElement element) {
    return PsiReference.EMPTY_ARRAY;
  }
}
