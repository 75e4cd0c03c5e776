/*
 * Attaches class references to string literals in a Django settings file when the literal is a
 * value inside an entry that DrfSettingsPsiUtils accepts as the REST framework definition.
 * getReferencesByElement runs its cheap guards first: the Django facet, the literal type, the
 * settings file and the enclosing key-value pair. It then asks
 * isMatchingRestFrameworkSettingsClassStringKey whether the literal's own key is named in the
 * IMPORT_STRINGS list, which it finds through DjangoModelApi. Only when every check passes does it
 * build a DjangoItemReferenceSet of class references; any failed check yields an empty array.
 */
package com.jetbrains.django.packages.restFramework.ref

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.model.modelApi.DjangoModelApi
import com.jetbrains.django.packages.restFramework.DrfSettingsPsiUtils
import com.jetbrains.django.ref.DjangoItemReferenceSet
import com.jetbrains.django.util.DjangoPsiUtil
import com.jetbrains.python.psi.PyKeyValueExpression
import com.jetbrains.python.psi.PyListLiteralExpression
import com.jetbrains.python.psi.PyStringLiteralExpression

/**
 * Provides class references for string values inside the `REST_FRAMEWORK` settings dictionary.
 */
class DrfSettingsReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement,
                                      context: ProcessingContext): Array<PsiReference> {
    if (!DjangoFacet.isPresent(element)) {
      return PsiReference.EMPTY_ARRAY
    }
    if (element !is PyStringLiteralExpression) {
      return PsiReference.EMPTY_ARRAY
    }
    if (!DjangoPsiUtil.isSettingsPy(element)) {
      return PsiReference.EMPTY_ARRAY
    }

    // The search is strict, so the literal itself is skipped and the nearest enclosing key-value
    // pair is what isRestFrameworkSettingsDefinition inspects.
    val settingsDefinition = PsiTreeUtil.getParentOfType(element, PyKeyValueExpression::class.java, true)
    if (settingsDefinition == null || !with(DrfSettingsPsiUtils) { settingsDefinition.isRestFrameworkSettingsDefinition() }) {
      return PsiReference.EMPTY_ARRAY
    }

    // The class reference set is built over the whole literal, so a dotted path can yield several
    // references.
    return if (isMatchingRestFrameworkSettingsClassStringKey(element)) {
      DjangoItemReferenceSet.createClassesReferenceSet(element).allReferences
    } else {
      PsiReference.EMPTY_ARRAY
    }
  }

  /*
    True when the element is the value of a settings entry whose key is listed in IMPORT_STRINGS
   */
  private fun isMatchingRestFrameworkSettingsClassStringKey(element: PyStringLiteralExpression): Boolean {
    // Without a DjangoModelApi for the element, IMPORT_STRINGS cannot be resolved, so the literal
    // gets no references.
    val djangoModelApi = DjangoModelApi.create(element) ?: return false
    val importStringsField = with(DrfSettingsPsiUtils) { djangoModelApi.resolveDrfSettingsAndFindField("IMPORT_STRINGS") } ?: return false
    // IMPORT_STRINGS lists the settings keys whose values are dotted paths
    val fieldValue = importStringsField.findAssignedValue() as? PyListLiteralExpression ?: return false
    // This is the same nearest pair as in getReferencesByElement; its key must itself be a string
    // literal, so computed or non-string keys never match.
    val keyValue = PsiTreeUtil.getParentOfType(element, PyKeyValueExpression::class.java, true) ?: return false
    val settingsKey = keyValue.key as? PyStringLiteralExpression ?: return false
    // A key literal belongs to its own pair, so without this check clicking the key
    // "DEFAULT_RENDERER_CLASSES" would match its own name.
    val isLeftPartOfValue = settingsKey == element
    if (isLeftPartOfValue) {
      return false
    }
    // Suppose IMPORT_STRINGS is ["DEFAULT_RENDERER_CLASSES"] and the literal sits under the key
    // "DEFAULT_RENDERER_CLASSES": the string values are equal, so the result is true. Non-string
    // list elements are skipped.
    return fieldValue.elements.any { (it as? PyStringLiteralExpression)?.stringValue == settingsKey.stringValue }
  }
}
