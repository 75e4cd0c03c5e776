/*
 * Locates the top-level variable in a Python file that is assigned the FastAPI application, first
 * by matching the called name syntactically and then, if that fails, by evaluating each
 * attribute's type.
 */
package com.jetbrains.fastapi

import com.intellij.psi.util.QualifiedName
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.types.TypeEvalContext

private val fastApiQNames = listOf(QualifiedName.fromComponents("FastAPI"), QualifiedName.fromComponents("fastapi", "FastAPI"))

val fastApiRouteNames: List<String> = listOf(
  "fastapi.applications.FastAPI",
  "fastapi.routing.APIRouter"
)

fun PyFile.findFastApiApplication(): PyTargetExpression? {
  return topLevelAttributes.firstOrNull { fastApiQNames.contains(it.calleeName) }
}

/**
 * The cheap name match runs first, and type evaluation only runs when it returns null.
 */
fun PyFile.findFastApiApplicationWithResolve(): PyTargetExpression? {
  findFastApiApplication()?.let {
    return it
  }

  val context = TypeEvalContext.userInitiated(project, this)
  val fastApiNames = fastApiQNames.map { it.toString() }

  return topLevelAttributes.firstOrNull {
    val type = context.getType(it)
    return@firstOrNull fastApiNames.contains(type?.name)
  }
}
