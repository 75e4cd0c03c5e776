// Stand-in for the host Python plug-in's PyClass extensions: whether a class is or inherits one of the named ones
// (short names compared, as the stand-in resolves no qualified names).
package com.jetbrains.extensions.python

import com.jetbrains.python.nameResolver.FQNamesProvider
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.types.TypeEvalContext

fun PyClass.inherits(evalContext: TypeEvalContext?, vararg parents: FQNamesProvider): Boolean {
  val shortNames = parents.flatMap { it.names.map { name -> name.substringAfterLast('.') } }.toSet()
  if (name in shortNames) return true
  val context = evalContext ?: TypeEvalContext.codeInsightFallback(project)
  return getAncestorClasses(context).any { it.name in shortNames }
}

fun PyClass.inherits(evalContext: TypeEvalContext?, vararg parents: String): Boolean {
  val shortNames = parents.map { it.substringAfterLast('.') }.toSet()
  if (name in shortNames) return true
  val context = evalContext ?: TypeEvalContext.codeInsightFallback(project)
  return getAncestorClasses(context).any { it.name in shortNames }
}
