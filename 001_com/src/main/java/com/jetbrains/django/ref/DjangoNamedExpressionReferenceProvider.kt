/*
 * Gives a named expression inside a Jinja2 from tag a reference tied to the template named by the
 * tag's file literal. getReferencesByElement filters the element and finds its enclosing tag.
 * getNamedExpressionReferences wraps the optional single reference into an array.
 * getNamedExpressionReference performs the lookup.
 */
package com.jetbrains.django.ref

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl
import com.jetbrains.jinja2.tags.Jinja2FromTag
import com.jetbrains.jinja2.tags.Jinja2Tag
import com.jetbrains.jinja2.template.Jinja2CustomizationUtil

class DjangoNamedExpressionReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    if (element !is Jinja2NamedExpressionImpl) return PsiReference.EMPTY_ARRAY

    // Only the nearest enclosing Jinja2Tag is checked. If there is none, or it is not a from tag,
    // there are no references.
    val tag = PsiTreeUtil.getParentOfType(element, Jinja2Tag::class.java)
    if (tag is Jinja2FromTag) {
      return getNamedExpressionReferences(tag, element)
    }
    return PsiReference.EMPTY_ARRAY
  }

  private fun getNamedExpressionReferences(fromTag: Jinja2FromTag,
                                           djangoNamedExpression: Jinja2NamedExpressionImpl): Array<PsiReference> {
    val namedExpressionReference = getNamedExpressionReference(fromTag, djangoNamedExpression)
    return if (namedExpressionReference == null) PsiReference.EMPTY_ARRAY else arrayOf<PsiReference>(namedExpressionReference)
  }

  private fun getNamedExpressionReference(fromTag: Jinja2FromTag,
                                          djangoNamedExpression: Jinja2NamedExpressionImpl): PsiReference? {
    // Only names that appear among the tag's imported references are handled. Other named
    // expressions, and from tags without a file literal, yield null.
    if (fromTag.importedReferences.containsValue(djangoNamedExpression)) {
      val fileLiteral = fromTag.fileReferenceLiteral
      if (fileLiteral != null) {
        val referenceSetProvider = Jinja2CustomizationUtil.getJinja2CustomizationProvider(fileLiteral.project).getTemplateReferenceSetProvider(fileLiteral)
        // The last reference of the literal's template reference set is what VariableReference
        // receives alongside the named expression.
        val lastReference = referenceSetProvider.lastReference
        return VariableReference(djangoNamedExpression, lastReference)
      }
    }
    return null
  }
}
