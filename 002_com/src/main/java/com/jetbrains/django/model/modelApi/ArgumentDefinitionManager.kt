/*
 * Shared lookup of URL argument definitions: reads the expression passed for one call parameter,
 * finds the file of the given language injected into it, and lets the subclass extract definitions
 * from that file.
 */
package com.jetbrains.django.model.modelApi

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil
import com.jetbrains.django.DjangoFQNamesProvider
import com.jetbrains.django.DjangoFunctionParams
import com.jetbrains.python.psi.PyArgumentList

internal abstract class ArgumentDefinitionManager<T : PsiElement, L : PsiFileBase>(
    private val languageFile: Class<L>,
    private val parameter: DjangoFunctionParams
) {
    abstract val function: DjangoFQNamesProvider

    /**
     * Yields an empty list when the parameter is absent or nothing of that language is injected
     * there.
     */
    fun getUrlArguments(argumentList: PyArgumentList): List<DjangoUrlArgumentDefinition<T>> =
        (argumentList.getValueExpressionForParam(parameter)?.let { expr ->
            InjectedLanguageUtil.findInjectedFile(expr, languageFile)?.let { getUrlArgumentsFromFile(it) }
        }) ?: listOf()

    abstract fun getUrlArgumentsFromFile(file: L): List<DjangoUrlArgumentDefinition<T>>
}
