// Stand-in for the host Python plug-in's PyCallExpression extensions: only what this plug-in calls.
package com.jetbrains.extensions.python

import com.jetbrains.python.nameResolver.FQNamesProvider
import com.jetbrains.python.psi.PyCallExpression

/** Whether the callee is one of the named functions or classes (the stand-in compares the last name component). */
fun PyCallExpression.isCalleeName(vararg names: FQNamesProvider): Boolean = isCallee(*names)
