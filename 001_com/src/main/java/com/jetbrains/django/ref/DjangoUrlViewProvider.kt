/*
 * Supplies references from Python string literals to Django named URLs. A literal directly inside
 * a Jinja2 url view tag always gets one. A literal passed as the first argument of a call gets one
 * when the callee's short name matches the view-name accepting names. That reference carries a
 * validator that checks the callee again through its inferred type. Both checks share
 * isReverseFunction, where a null context selects the cheaper name-only path.
 */
package com.jetbrains.django.ref

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.django.DjangoFQNamesProvider
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.lang.template.psi.impl.Jinja2UrlViewImpl
import com.jetbrains.extensions.getCalleeIfArgument
import com.jetbrains.extensions.isNameMatches
import com.jetbrains.extensions.shortNameMatches
import com.jetbrains.python.psi.StringLiteralExpression
import com.jetbrains.python.psi.types.PyFunctionType
import com.jetbrains.python.psi.types.TypeEvalContext

/**
 * Provides references from string arguments of functions accepting a view name to named urls.
 * Handles {% url 'viewname' %} in jinja2 as well
 */
object DjangoUrlViewProvider : PsiReferenceProvider() {

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    // Outside a Django facet no references are produced at all.
    if (!DjangoFacet.isPresent(element)) return PsiReference.EMPTY_ARRAY

    val literalExpression = element as? StringLiteralExpression ?: return PsiReference.EMPTY_ARRAY
    if (literalExpression.parent is Jinja2UrlViewImpl) {
      return arrayOf(DjangoNamedUrlReference(literalExpression))
    }
    if (isReverseFunction(literalExpression)) {
      // Creation only compares short names, while the validator passed here resolves the callee's
      // function type under a code-completion type context and matches its full name.
      return arrayOf(DjangoNamedUrlReference(literalExpression, validator = { element ->
        isReverseFunction(element, context = TypeEvalContext.codeCompletion(element.project, element.containingFile))
      }))
    }

    return PsiReference.EMPTY_ARRAY
  }

  private fun isReverseFunction(literalExpression: StringLiteralExpression, context: TypeEvalContext? = null): Boolean {
    // Only a literal that is argument 0 of a call yields a callee; any other literal returns
    // false.
    val expr = literalExpression.getCalleeIfArgument(0) ?: return false
    if (context == null) {
      return DjangoFQNamesProvider.ACCEPTS_VIEW_NAME.shortNameMatches(expr)
    }
    // If the inferred type is not a function type or has no callable, the literal is not treated
    // as a view name.
    val type = context.getType(expr) as? PyFunctionType ?: return false
    val emb = type.callable ?: return false
    return DjangoFQNamesProvider.ACCEPTS_VIEW_NAME.isNameMatches(emb)
  }

}
