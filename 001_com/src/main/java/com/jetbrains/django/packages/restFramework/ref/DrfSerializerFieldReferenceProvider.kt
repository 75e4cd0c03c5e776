/*
 * Creates references only when a Django facet is present for the element. It hands construction to
 * DrfSerializerFieldReference.createFrom and returns an empty array when the facet is absent or
 * createFrom yields null.
 */
package com.jetbrains.django.packages.restFramework.ref

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.django.facet.DjangoFacet

class DrfSerializerFieldReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    if (!DjangoFacet.isPresent(element)) return PsiReference.EMPTY_ARRAY
    val reference = DrfSerializerFieldReference.createFrom(element) ?: return PsiReference.EMPTY_ARRAY
    return arrayOf(reference)
  }
}
