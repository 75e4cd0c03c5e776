/*
 * Attaches a FlaskReferenceProvider to every Python string literal expression, so that provider
 * decides which strings get Flask references.
 */
package com.jetbrains.flask.codeInsight.references

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.python.psi.PyStringLiteralExpression

class FlaskPyStringReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(PlatformPatterns.psiElement(PyStringLiteralExpression::class.java), FlaskReferenceProvider())
    }
}
