// Stand-in for the IDE host's ReferenceProvidersRegistry: the references the registered contributors give an element.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;

public final class ReferenceProvidersRegistry {
  private ReferenceProvidersRegistry() {
  }

  /** The references the registered reference contributors give the element. */
  public static PsiReference[] getReferencesFromProviders(PsiElement element) {
    return PsiReferenceService.getService().getContributedReferences(element);
  }

  /**
   * The hints are ignored and every contributed reference is returned.
   */
  public static PsiReference[] getReferencesFromProviders(PsiElement element, PsiReferenceService.Hints hints) {
    return getReferencesFromProviders(element);
  }
}
