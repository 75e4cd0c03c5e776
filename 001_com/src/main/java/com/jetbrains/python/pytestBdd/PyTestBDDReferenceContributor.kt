/*
 * Registers PyTestBDDReferenceProvider for every Python string literal, so the provider decides
 * for each literal whether it gets a feature-file reference or a scenario reference.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.python.psi.PyStringLiteralExpression

class PyTestBDDReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(PlatformPatterns.psiElement(PyStringLiteralExpression::class.java), PyTestBDDReferenceProvider)
    }
}
