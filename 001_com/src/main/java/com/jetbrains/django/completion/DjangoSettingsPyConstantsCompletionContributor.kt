/*
 * Offers Django's global setting names when typing a bare top-level statement in the project's
 * Django settings file. A chain of cheap checks on the caret's context runs before any resolution.
 * It then resolves django.conf.global_settings relative to the Django module and lists that file's
 * public top-level attribute names, each with the Django icon and a shared tail text.
 */
package com.jetbrains.django.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiComment
import com.intellij.psi.util.QualifiedName
import com.jetbrains.django.DjangoIcons
import com.jetbrains.django.model.modelApi.DjangoModelApi
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil
import com.jetbrains.python.psi.PyExpressionStatement
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.resolve.PyResolveImportUtil

class DjangoSettingsPyConstantsCompletionContributor : CompletionContributor(), DumbAware {

  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    // Early exit for comments
    val element = parameters.position
    if (element is PsiComment) return

    // Only complete unqualified top-level references in the Django settings file
    val pyFile = ScopeUtil.getScopeOwner(element) as? PyFile ?: return
    // Without a DjangoModelApi for this file there is no settings file to compare against, so
    // nothing is offered.
    val djangoModelApi = DjangoModelApi.create(pyFile) ?: return
    val parent = element.parent
    if (parent !is PyReferenceExpression || parent.isQualified) return
    // The reference must form a whole statement: DEB| alone on a line passes, while x = DEB| does
    // not.
    if (parent.parent !is PyExpressionStatement) return
    if (!PyUtil.isTopLevel(element)) return
    // Completion runs on a copy of the file, so the original file's virtual file is the one
    // compared with the settings file.
    if (pyFile.originalFile.virtualFile != djangoModelApi.settingsFile) return

    val djangoModule = djangoModelApi.djangoModule
    val fromModule = PyResolveImportUtil.fromModule(djangoModule)
    // Resolving from the Django module picks up the global_settings of the Django that this module
    // uses.
    val resolved = PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString("django.conf.global_settings"), fromModule)
    if (resolved.isEmpty()) return
    val globalSettings = resolved[0] as PyFile
    val tailText = DjangoBundle.message("django.settings.completion.tail.text")
    val lookupElements = globalSettings.topLevelAttributes.asSequence().
      mapNotNull { it.name }.
      filterNot { it.startsWith("_") }.
      map { LookupElementBuilder.create(it).withIcon(DjangoIcons.Django).withTypeText(tailText) }
    lookupElements.forEach(result::addElement)
  }
}
