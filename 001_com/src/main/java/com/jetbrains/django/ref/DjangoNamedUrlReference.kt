/*
 * Resolves a string literal naming a Django URL to the name expression of the matching URL
 * definition in the literal's module, and offers every URL name of that module as a variant.
 * Resolution goes through ResolveCache, which calls back into the two-argument resolve with this
 * object as resolver. The optional validator can disable both resolving and variants for a
 * literal.
 */
package com.jetbrains.django.ref

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.resolve.ResolveCache
import com.intellij.psi.impl.source.resolve.ResolveCache.AbstractResolver
import com.intellij.util.ArrayUtil
import com.jetbrains.django.model.modelApi.DjangoUrlModel
import com.jetbrains.python.PyStringLiteralReference
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.StringLiteralExpression

/**
 * Reference from `{% url "some_reference" %}` to `url(r"", views.function, name="referenced_string")`
 */
internal class DjangoNamedUrlReference(
  private val literalExpression: StringLiteralExpression,
  private val validator: ((StringLiteralExpression) -> Boolean)? = null
) : PyStringLiteralReference(literalExpression), AbstractResolver<DjangoNamedUrlReference, PsiElement> {

  /**
   * Returns null when the literal belongs to no module or when no URL carries that name.
   */
  override fun resolve(ref: DjangoNamedUrlReference, incompleteCode: Boolean): PyExpression? {
    val module = module() ?: return null
    return DjangoUrlModel.getUrlByName(module, literalExpression.stringValue)?.urlNameExpression
  }

  override fun resolve(): PsiElement? {
    if (!isValid) return null
    // The reference acts as both cache key and resolver. The false flags request no recursion
    // prevention and treat the code as complete.
    return ResolveCache.getInstance(element.project).resolveWithCaching(this, this, false, false)
  }

  override fun getVariants(): Array<Any> {
    if (!isValid) return ArrayUtil.EMPTY_OBJECT_ARRAY
    val module = module() ?: return ArrayUtil.EMPTY_OBJECT_ARRAY
    val res = ArrayList<String>()
    val allUrls = DjangoUrlModel.getAllUrls(module, null)
    for (djangoUrl in allUrls) {
      // Names from all URLs are appended as they come, so a name defined twice appears twice.
      res.addAll(djangoUrl.urlNames)
    }
    return ArrayUtil.toObjectArray(res)
  }

  private val isValid: Boolean
    get() = validator == null || validator.invoke(literalExpression)

  private fun module(): Module? {
    return ModuleUtilCore.findModuleForPsiElement(element)
  }

  /**
   * Soft, so a URL name that fails to resolve is not reported as an error.
   */
  override fun isSoft(): Boolean {
    return true
  }
}
