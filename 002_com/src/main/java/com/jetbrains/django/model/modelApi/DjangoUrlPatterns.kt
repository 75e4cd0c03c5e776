/*
 * Maps a call's argument list to URL argument definitions through the first manager whose function
 * matches the callee's short name.
 */
package com.jetbrains.django.model.modelApi

import com.jetbrains.extensions.shortNameMatches
import com.jetbrains.python.psi.PyArgumentList

/**
 * Order matters: find takes the first match, so the regex manager is tried before the path
 * manager.
 */
private val argumentDefinitionManagers = listOf(RegexArgumentDefinitionManager, PathArgumentDefinitionManager)

fun getArgumentDefinitions(argumentList: PyArgumentList): List<DjangoUrlArgumentDefinition<*>> {
    val callee = argumentList.callExpression?.callee ?: return emptyList()
    val manager = argumentDefinitionManagers.find { it.function.shortNameMatches(callee) }
    return manager?.getUrlArguments(argumentList) ?: return emptyList()
}
