/*
 * Attaches URL references to string literals that give the path of a FastAPI route decorator such
 * as @app.get("/items"). Two pattern conditions narrow the match: the literal must be the first
 * argument or the path keyword value, and the enclosing decorator's name must end in an HTTP
 * method. The resulting references are built from the FastAPI endpoint specification.
 */
package com.jetbrains.fastapi.endpoints

import com.intellij.microservices.url.UrlConstants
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

class FastApiUrlReferenceContributor : PsiReferenceContributor() {
  private val firstOrNamedArgument = object : PatternCondition<PsiElement>("argumentPosition") {
    override fun accepts(expression: PsiElement, context: ProcessingContext?): Boolean {
      // The strict lookup finds the nearest enclosing argument list, and a literal outside any
      // call is rejected.
      val annotationOwner = PsiTreeUtil.getParentOfType(expression, PyArgumentList::class.java, true) ?: return false
      val keywordArgument = annotationOwner.getKeywordArgument("path")
      if (keywordArgument?.valueExpression == expression) return true

      val arguments = annotationOwner.arguments
      // Otherwise only the first argument qualifies, so a positional path must come first.
      return arguments.isNotEmpty() && arguments[0] == expression
    }
  }

  private val decoratorName = object : PatternCondition<PyDecorator>("decoratorName") {
    override fun accepts(decorator: PyDecorator, context: ProcessingContext?): Boolean {
      decorator.qualifiedName?.let {
        // Requiring at least two components demands a receiver, so a bare @get is rejected, while
        // "app.get" is checked as "GET".
        return it.componentCount >= 2 && UrlConstants.HTTP_METHODS.contains(it.lastComponent!!.uppercase())
      }
      return false
    }
  }

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    val valueExpressionPattern = PythonPatterns.psiElement(PyStringLiteralExpression::class.java)
      .inArgumentList()
      .and(PythonPatterns.psiElement().with(firstOrNamedArgument))

    registrar.registerReferenceProvider(
      valueExpressionPattern.inside(PythonPatterns.psiElement(PyDecorator::class.java).with(decoratorName)),
      PyDecoratorArgumentUrlReferenceProvider(FastApiUrlEndpointSpecification)
    )
  }
}
