/*
 * Chooses a URL argument parser by matching the call's callee short name against each manager,
 * checking the regex manager before the path manager.
 */
package com.jetbrains.django.model.modelApi

import com.intellij.psi.PsiElement
import com.jetbrains.extensions.shortNameMatches
import com.jetbrains.python.psi.PyArgumentList

private val argumentDefinitionManagers: List<ArgumentDefinitionManager<PsiElement, *>> = listOf(
  RegexArgumentDefinitionManager,
  PathArgumentDefinitionManager
)

fun getArgumentDefinitions(argumentList: PyArgumentList): List<DjangoUrlArgumentDefinition<*>> {
  val callee = argumentList.callExpression?.callee ?: return emptyList()
  val manager = argumentDefinitionManagers.firstOrNull {
    it.function.shortNameMatches(callee)
  } ?: return emptyList()
  return manager.getUrlArguments(argumentList)
}
