/*
 * Supplies, for a URL path variable, the parameter of the same name in the nearest function around
 * the variable's scope, and offers no completion for declarations.
 */
package com.jetbrains.python.endpoints

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.microservices.url.parameters.PathVariablePsiElement
import com.intellij.microservices.url.parameters.PathVariableUsagesProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyFunction

class PyPathVariablesUsagesProvider : PathVariableUsagesProvider {
  override fun findSemDefiningElements(pomTarget: PathVariablePsiElement.PathVariablePomTarget): Iterable<PsiElement> {
    val result = mutableListOf<PsiElement>()
    val scope = pomTarget.scope
    // With strict set to true, the scope element itself is skipped even if it is a PyFunction, and
    // the search starts at its parent.
    val function = PsiTreeUtil.getParentOfType(scope, PyFunction::class.java, true)
    if (function != null) {
      val params = function.parameterList.findParameterByName(pomTarget.getName())
      if (params != null) {
        result.add(params)
      }
    }
    // The result is empty when the scope lies outside any function or no parameter has that name,
    // and otherwise holds exactly one element.
    return result
  }

  override fun getCompletionVariantsForDeclaration(context: PsiElement): Iterable<LookupElement> {
    return emptyList()
  }
}
