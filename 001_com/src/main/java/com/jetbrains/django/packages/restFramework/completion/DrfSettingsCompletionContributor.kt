/*
 * Offers REST framework setting names as completions inside the REST_FRAMEWORK dict of a Django
 * settings file. Completion proceeds only when the caret is in a string that is not a dict value.
 * Keys already written in the dict are collected. Every key of the DEFAULTS dict in
 * rest_framework.settings that is not yet present is then added. As DumbAware, it also runs while
 * indexes are being built.
 */
package com.jetbrains.django.packages.restFramework.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.django.DjangoIcons
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.model.modelApi.DjangoModelApi
import com.jetbrains.django.packages.restFramework.DjangoRestFrameworkNames
import com.jetbrains.django.packages.restFramework.DrfSettingsPsiUtils.isRestFrameworkSettingsDefinition
import com.jetbrains.django.packages.restFramework.DrfSettingsPsiUtils.resolveDrfSettingsAndFindField
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.django.util.DjangoPsiUtil
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil
import com.jetbrains.python.psi.PyDictLiteralExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyKeyValueExpression
import com.jetbrains.python.psi.PySequenceExpression
import com.jetbrains.python.psi.PyStringLiteralExpression

class DrfSettingsCompletionContributor : CompletionContributor(), DumbAware {
  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    val elementAtPosition = parameters.position
    if (!DjangoFacet.isPresent(elementAtPosition)) return

    if (!DjangoPsiUtil.isSettingsPy(elementAtPosition)) return
    if (!elementAtPosition.isRestFrameworkSettingsDefinition()) return

    // This search is not strict, so a caret leaf inside a string finds its literal. A caret
    // outside any string gives no completion.
    val stringElement = PsiTreeUtil.getParentOfType(
      elementAtPosition,
      PyStringLiteralExpression::class.java,
      false
    ) ?: return


    PsiTreeUtil
      .getParentOfType(stringElement, PyKeyValueExpression::class.java, true)
      ?.takeIf { it.value == stringElement }
      ?.let {
        // Means string element is already dict value, so it's not possible for us to continue
        // with auto-completion.
        return
      }

    // This is the dict that isRestFrameworkSettingsDefinition has already tied to a REST_FRAMEWORK
    // assignment.
    val currentRestFrameworkSettings = (PsiTreeUtil.getParentOfType(
      elementAtPosition,
      PySequenceExpression::class.java,
      true
    )) ?: return

    // If the sequence is not a dict literal, nothing is excluded. Keys that are not string
    // literals are ignored.
    val alreadyExistingKeys = (currentRestFrameworkSettings as? PyDictLiteralExpression)
                                ?.getExistingKeys()
                              ?: emptySet()


    // Completion stops unless the scope owner is the file itself, since the model API is built
    // from that file.
    val modelApi = (ScopeUtil.getScopeOwner(elementAtPosition) as? PyFile)?.let {
      DjangoModelApi.create(it)
    } ?: return

    // Getting `DEFAULTS` variable from `rest_framework.settings`
    val drfDefaultSettings = modelApi.resolveDrfSettingsAndFindField(DjangoRestFrameworkNames.SETTINGS_DEFAULTS_FIELD)
                               ?: return

    // If DEFAULTS is not assigned a dict literal, there is nothing to offer.
    val defaultKeysList = (drfDefaultSettings.findAssignedValue() as? PyDictLiteralExpression)
                            ?.getKeys()
                          ?: return

    val secondaryText = DjangoBundle.message("django.settings.completion.tail.text")

    // With defaults 'A', 'B' and 'C' and an existing `{'A': 1}`, only B and C are added.
    defaultKeysList
      .filterNot(alreadyExistingKeys::contains)
      .map {
        LookupElementBuilder.create(it).withIcon(DjangoIcons.Django).withTypeText(secondaryText)
      }.forEach {
      result.addElement(it)
    }
  }

  private fun PyDictLiteralExpression.getKeys(): Iterable<String> {
    return elements.mapNotNull {
      (it.key as? PyStringLiteralExpression)?.stringValue
    }
  }

  /**
   * Same extraction as getKeys, but returned as a set, which the filter above uses for contains
   * lookups.
   */
  private fun PyDictLiteralExpression.getExistingKeys(): Set<String> {
    return elements.mapNotNull {
      (it.key as? PyStringLiteralExpression)?.stringValue
    }.toSet()
  }
}
