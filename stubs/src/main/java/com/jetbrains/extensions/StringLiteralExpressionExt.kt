// Stand-in for the host Python plug-in's StringLiteralExpression extensions: the call a literal is an argument of.
package com.jetbrains.extensions

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.FunctionParameter
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.StringLiteralExpression

/** The callee of the call whose argument for the parameter this literal is, or null. */
fun StringLiteralExpression.getCalleeIfArgument(parameter: FunctionParameter): PyExpression? {
  val call = PsiTreeUtil.getParentOfType(this, PyCallExpression::class.java) ?: return null
  return if (call.getArgument(parameter, PyExpression::class.java) === this) call.callee else null
}
