// Stand-in for the host Python plug-in's FQNamesProvider extensions: the short-name check of an expression.
package com.jetbrains.extensions

import com.jetbrains.python.nameResolver.FQNamesProvider
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyQualifiedExpression

fun FQNamesProvider.shortNameMatches(expression: PyExpression?): Boolean {
  val name = (expression as? PyQualifiedExpression)?.referencedName ?: return false
  return names.any { it.substringAfterLast('.') == name }
}

val FQNamesProvider.shortNames: List<String>
  get() = names.map { it.substringAfterLast('.') }

val FQNamesProvider.firstName: String
  get() = names[0]
