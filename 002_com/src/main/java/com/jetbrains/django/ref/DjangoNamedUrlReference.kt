/*
 * Resolves a string literal holding a URL name to the name expression registered for it in the
 * module's URL model, and offers the known URL names as completion. Resolution goes through the
 * project ResolveCache, with this reference acting as its own resolver. The optional validator
 * gates both paths, so when it returns false, resolve gives null and no variants are offered.
 */
package com.jetbrains.django.ref

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.resolve.ResolveCache
import com.jetbrains.django.model.modelApi.DjangoUrlModel
import com.jetbrains.python.PyStringLiteralReference
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.StringLiteralExpression

/**
 * Resolves url names like `url(..., name='foo')`
 */
@Suppress("UnstableApiUsage")
internal class DjangoNamedUrlReference(private val literalExpression: StringLiteralExpression,
                              private val validator: ((element: StringLiteralExpression) -> Boolean)? = null)
  : PyStringLiteralReference(literalExpression), ResolveCache.AbstractResolver<DjangoNamedUrlReference, PsiElement?> {

  /**
   * Called by ResolveCache; returns null when the element has no module or no URL carries that
   * name.
   */
  override fun resolve(ref: DjangoNamedUrlReference, incompleteCode: Boolean): PyExpression? {
    val module = module()
    return if (module != null) DjangoUrlModel.getUrlByName(module, literalExpression.stringValue)?.urlNameExpression else null
  }

  /**
   * Soft, so an unresolved name is not reported as an error.
   */
  override fun isSoft() = true

  override fun resolve(): PsiElement? {
    return if (isValid) {
      ResolveCache.getInstance(element.project).resolveWithCaching(this, this, false, false)
    }
    else {
      null
    }
  }

  override fun getVariants(): Array<out Any> {
    if (!isValid) return emptyArray()
    return module()?.let { module ->
      DjangoUrlModel.getAllUrls(module, null)
        .flatMap { url -> url.urlNames }
        .toTypedArray()
    } ?: emptyArray()
  }

  private val isValid: Boolean
    get() = validator == null || validator.invoke(literalExpression)

  private fun module(): Module? {
    return ModuleUtilCore.findModuleForPsiElement(element)
  }
}
