/*
 * Exposes DrfViewSetMethodReference as a reference provider: it returns nothing outside a Django
 * facet, and otherwise wraps the single reference that createFrom builds, or returns an empty
 * array when createFrom gives null.
 */
package com.jetbrains.django.packages.restFramework.ref

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.django.facet.DjangoFacet

class DrfViewMethodReferenceProvider : PsiReferenceProvider() {

  override fun getReferencesByElement(psiElement: PsiElement,
                                      context: ProcessingContext): Array<PsiReference> {
    if (!DjangoFacet.isPresent(psiElement)) {
      return PsiReference.EMPTY_ARRAY
    }
    return arrayOf(DrfViewSetMethodReference.createFrom(psiElement) ?: return PsiReference.EMPTY_ARRAY)
  }
}
