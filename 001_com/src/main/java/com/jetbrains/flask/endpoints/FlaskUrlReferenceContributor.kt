/*
 * Attaches URL references to a string literal that is the first argument of a decorator whose
 * qualified name has at least two parts and ends in route, such as app.route or bp.route. Two
 * pattern conditions check the argument position and the decorator, and the references come from
 * the shared provider configured with FlaskUrlEndpointSpecification.
 */
package com.jetbrains.flask.endpoints

import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.python.endpoints.PyDecoratorArgumentUrlReferenceProvider
import com.jetbrains.python.extensions.inArgumentList
import com.jetbrains.python.patterns.PythonPatterns
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyStringLiteralExpression

class FlaskUrlReferenceContributor : PsiReferenceContributor() {
    private val firstOrNamedArgument = object : PatternCondition<PsiElement>("argumentPosition") {
        override fun accepts(expression: PsiElement, context: ProcessingContext?): Boolean {
            // Strict search skips the expression itself; a literal outside any argument list is
            // rejected.
            val argumentList = PsiTreeUtil.getParentOfType(expression, PyArgumentList::class.java, true) ?: return false
            val arguments = argumentList.arguments
            // Matches only when the string is the first entry, so "/a" in @app.route("/a") passes
            // but a string in a later argument does not.
            return arguments.isNotEmpty() && arguments[0] == expression
        }
    }

    private val decoratorName = object : PatternCondition<PyDecorator>("decoratorName") {
        override fun accepts(decorator: PyDecorator, context: ProcessingContext?): Boolean {
            val qualifiedName = decorator.qualifiedName ?: return false
            // A bare route decorator has only one component and is rejected.
            return qualifiedName.componentCount >= 2 && qualifiedName.lastComponent == "route"
        }
    }

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(
            PythonPatterns.psiElement(PyStringLiteralExpression::class.java).inArgumentList()
                .and(PythonPatterns.psiElement().with(firstOrNamedArgument))
                .inside(PythonPatterns.psiElement(PyDecorator::class.java).with(decoratorName)),
            PyDecoratorArgumentUrlReferenceProvider(FlaskUrlEndpointSpecification)
        )
    }
}
