/*
 * Supplies PSI references for a Python string literal used as a URL path in a decorator argument.
 * An injector built from the endpoint specification's path parser turns the literal's string value
 * into URL path references, and path-variable references for primary keys are appended. The
 * injector is built once per provider and shared by all calls.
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
import com.jetbrains.python.psi.PyStringLiteralExpression

class PyDecoratorArgumentUrlReferenceProvider(private val urlSpec: PyUrlEndpointSpecification) : PsiReferenceProvider() {

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<out PsiReference> {
    // Any element that is not a PyStringLiteralExpression makes this cast throw
    // ClassCastException.
    val urlPathExpression = element as PyStringLiteralExpression
    val references = injector.buildAbsoluteOrRelativeReferences(urlPathExpression, urlPathExpression)

    // Shares the injector's parser, so both sets of references read placeholders the same way.
    val extraReferences = PathVariableDeclarationUtils.createPathVariableReferencesForPks(element, urlPathExpression.asPartiallyKnownString(), urlSpec.pathSpecification.parser, PyPathVariablesUsagesProvider())
    return references + extraReferences
  }

  /**
   * HTTP schemes and the declaration flag mark these literals as endpoint declarations.
   */
  val injector: UrlPathReferenceInjector<PyStringLiteralExpression> =
    UrlPathReferenceInjector.forPartialStringFrom<PyStringLiteralExpression>(urlSpec.pathSpecification.parser) { it.asPartiallyKnownString() }
      .withDefaultRootContextProviderFactory { UrlPathContext.supportingSchemes(UrlConstants.HTTP_SCHEMES).withDeclarationFlag(true) }
}

/**
 * Uses the literal's string value instead of its raw text, and the manipulator's value range ties
 * that value to its place in the source.
 */
private fun PyStringLiteralExpression.asPartiallyKnownString(): PartiallyKnownString =
  PartiallyKnownString(stringValue, this, ElementManipulators.getValueTextRange(this))
