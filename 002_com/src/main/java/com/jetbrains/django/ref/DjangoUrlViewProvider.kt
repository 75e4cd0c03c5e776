/*
 * Attaches a DjangoNamedUrlReference to string literals, and only when the Django facet is
 * present. A literal directly inside a template url tag always gets one. A Python literal gets one
 * when the callee from getCalleeIfArgument(0) short-name matches ACCEPTS_VIEW_NAME. This cheap
 * check only picks candidates; the reference's validator later re-checks with a completion-mode
 * type context. That check takes the callee's function type, gets its callable and matches the
 * callable's name.
 */
package com.jetbrains.django.ref

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.django.DjangoFQNamesProvider
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.lang.template.psi.impl.DjangoUrlViewImpl
import com.jetbrains.extensions.getCalleeIfArgument
import com.jetbrains.extensions.isNameMatches
import com.jetbrains.extensions.shortNameMatches
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.StringLiteralExpression
import com.jetbrains.python.psi.types.PyFunctionType
import com.jetbrains.python.psi.types.TypeEvalContext

/**
 * Offer urls from urls.py for `url:url-name` in templates
 */
object DjangoUrlViewProvider : PsiReferenceProvider() {

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    if (!DjangoFacet.isPresent(element)) return emptyArray()

    val literalExpression = element as? StringLiteralExpression ?: return emptyArray()
    // for template
    if (literalExpression.parent is DjangoUrlViewImpl) return arrayOf(DjangoNamedUrlReference(literalExpression))

    // Url name passed as an argument to a function accepting view names
    return if (literalExpression.isReverseFunction()) {
      arrayOf(DjangoNamedUrlReference(literalExpression, {
        it.isReverseFunction(TypeEvalContext.codeCompletion(it.project, it.containingFile))
      }))
    }
    else {
      emptyArray()
    }
  }

  /**
   * @param context if it is null, only the short name of the callee is checked
   */
  private fun StringLiteralExpression.isReverseFunction(context: TypeEvalContext? = null): Boolean {
    // With no callee the check is false.
    val callee = this.getCalleeIfArgument(0) ?: return false
    return when {
      context == null -> DjangoFQNamesProvider.ACCEPTS_VIEW_NAME.shortNameMatches(callee)
      else -> {
        (context.getType(callee as PyTypedElement) as? PyFunctionType)?.callable?.let { DjangoFQNamesProvider.ACCEPTS_VIEW_NAME.isNameMatches(it) } == true
      }
    }
  }
}
