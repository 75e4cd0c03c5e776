// Stand-in for the host Python plug-in's completion helpers for names of methods in a class: only what this plug-in calls.
package com.jetbrains.python.codeInsight.completion

import com.intellij.codeInsight.completion.AutoCompletionContext
import com.intellij.codeInsight.completion.AutoCompletionDecision
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.types.TypeEvalContext

/** The class whose body holds the completion position. */
fun getPyClass(parameters: CompletionParameters): PyClass? = PsiTreeUtil.getParentOfType(parameters.position, PyClass::class.java)

fun getTypeEvalContext(parameters: CompletionParameters): TypeEvalContext =
  TypeEvalContext.codeCompletion(parameters.position.project, parameters.originalFile)

/** Offers a method name for the class; the stand-in adds the bare name. */
fun addMethodToResult(result: CompletionResultSet, pyClass: PyClass, context: TypeEvalContext, methodName: String) {
  result.addElement(LookupElementBuilder.create(methodName))
}

/** Inserts a lone item at once, otherwise shows the list. */
fun autoInsertSingleItem(context: AutoCompletionContext): AutoCompletionDecision =
  if (context.items.size == 1) AutoCompletionDecision.insertItem(context.items[0]) else AutoCompletionDecision.SHOW_LOOKUP
