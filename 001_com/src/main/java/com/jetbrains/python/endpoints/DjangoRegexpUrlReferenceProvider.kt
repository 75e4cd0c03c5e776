/*
 * Supplies references for Django regexp URL patterns. Each pattern file yields URL path references
 * and references for its path variables. Both kinds are read with the parser from the endpoint
 * specification given at construction.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.parameters.PathVariableDeclarationUtils
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.util.ProcessingContext
import com.jetbrains.python.codeInsight.regexp.DjangoRegexpFile

class DjangoRegexpUrlReferenceProvider(private val urlSpec: PyUrlEndpointSpecification) : PsiReferenceProvider() {

  /**
   * Built once for each provider, it wraps the whole file text as a partially known string limited
   * to the value range. Its root context supports the HTTP schemes, with the declaration flag set.
   */
  val injector: UrlPathReferenceInjector<DjangoRegexpFile> = UrlPathReferenceInjector
    .forPartialStringFrom(urlSpec.pathSpecification.parser) { psiElement: DjangoRegexpFile ->
      PartiallyKnownString(psiElement.text, psiElement, ElementManipulators.getValueTextRange(psiElement))
    }
    .withDefaultRootContextProviderFactory { UrlPathContext.supportingSchemes(UrlConstants.HTTP_SCHEMES).withDeclarationFlag(true) }

  /**
   * Expects a DjangoRegexpFile, which is also passed as the context element for the URL
   * references.
   */
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    val urlPathReferences = injector.buildAbsoluteOrRelativeReferences(element as DjangoRegexpFile, element)
    // Path variable references read the same text range with the same parser, and
    // PyPathVariablesUsagesProvider supplies their usages.
    val pathVarsReferences = PathVariableDeclarationUtils.createPathVariableReferencesForPks(
      element, PartiallyKnownString(element.text, element,
                                    ElementManipulators.getValueTextRange(element)),
      urlSpec.pathSpecification.parser, PyPathVariablesUsagesProvider())
    // Joins both arrays, URL path references first.
    return urlPathReferences + pathVarsReferences
  }
}
