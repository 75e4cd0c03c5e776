// Stand-in for the host Python plug-in's extensions of string literals: only what this plug-in calls.
package com.jetbrains.extensions

import com.jetbrains.python.FunctionParameter
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.StringLiteralExpression

/** The callee of the call that takes this literal as its positional argument of that index. */
fun StringLiteralExpression.getCalleeIfArgument(index: Int): PyExpression? {
  val call = (parent as? PyArgumentList)?.parent as? PyCallExpression ?: return null
  return if (call.getArgument(index, PyExpression::class.java) === this) call.callee else null
}

/** The callee of the call that takes this literal as the argument of that parameter (by position or keyword). */
fun StringLiteralExpression.getCalleeIfArgument(parameter: FunctionParameter): PyExpression? {
  val argumentList = (parent as? PyKeywordArgument)?.parent ?: parent
  val call = (argumentList as? PyArgumentList)?.parent as? PyCallExpression ?: return null
  return if (call.getArgument(parameter, PyExpression::class.java) === this) call.callee else null
}
