/*
 * Offers completion of clean_<field> method names inside a Python class recognized as a Django
 * form. The init block registers one provider for basic completion at positions matching
 * afterDefInMethod. The provider finds the enclosing class, wraps it as a form and adds one method
 * entry per allowed field. handleAutoCompletionPossibility hands the lone-item auto-insert
 * decision to autoInsertSingleItem.
 */
package com.jetbrains.django.codeInsight.djangoForms

import com.intellij.codeInsight.completion.AutoCompletionContext
import com.intellij.codeInsight.completion.AutoCompletionDecision
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.openapi.project.DumbAware
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.python.codeInsight.completion.addMethodToResult
import com.jetbrains.python.codeInsight.completion.autoInsertSingleItem
import com.jetbrains.python.codeInsight.completion.getPyClass
import com.jetbrains.python.codeInsight.completion.getTypeEvalContext
import com.jetbrains.python.extensions.afterDefInMethod

class DjangoFormMethodsCompletionProvider : CompletionContributor(), DumbAware {
  override fun handleAutoCompletionPossibility(context: AutoCompletionContext): AutoCompletionDecision {
    return autoInsertSingleItem(context)
  }

  private object MyCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
      val pyClass = getPyClass(parameters) ?: return
      val typeEvalContext = getTypeEvalContext(parameters)
      // A null wrapper means the class is not treated as a form, so nothing is added.
      val djangoForm = DjangoFormWrapper.getInstanceIfForm(pyClass, typeEvalContext) ?: return
      // Both a null field list and null entries are skipped; a field named email yields the
      // suggestion clean_email.
      djangoForm.getAllowedFields(typeEvalContext)?.filterNotNull()?.forEach {
        addMethodToResult(result, pyClass, typeEvalContext, "clean_" + it.name)
      }
    }
  }

  init {
    extend(CompletionType.BASIC, afterDefInMethod(psiElement()), MyCompletionProvider)
  }
}
