// Stand-in for the host Python plug-in's class extension: whether a class has an ancestor of the given names.
package com.jetbrains.extensions.python

import com.jetbrains.extensions.isNameMatches
import com.jetbrains.python.nameResolver.FQNamesProvider
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.types.TypeEvalContext

fun PyClass.inherits(context: TypeEvalContext, parentNames: FQNamesProvider): Boolean =
  getAncestorClasses(context).any { parentNames.isNameMatches(it) }
