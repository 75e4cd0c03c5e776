/*
 * Finds the Flask apps a Python file defines by collecting its top-level names as candidates and
 * keeping those whose type is Flask or a subclass of it. Top-level attributes are always
 * considered; top-level functions are added only under version 0.13 rules. The auto-detect flag
 * marks conventional names such as "app", or "create_app" and "make_app" for functions.
 */
package com.jetbrains.flask.runServer

import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.extensions.getSdk
import com.jetbrains.extensions.isNameMatches
import com.jetbrains.extensions.python.inherits
import com.jetbrains.flask.FlaskFQNamesProvider
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.TypeEvalContext

private fun isTargetResolvesToFlask(target: FlaskAppTarget, context: TypeEvalContext): Boolean = target.element?.let {
  // A function is judged by the type it returns, so a factory returning a Flask instance counts;
  // any other element is judged by its own type.
  val type = if (it is PyFunction) context.getReturnType(it) else context.getType(it)
  if (type is PyClassType) {
    val pyClass = type.pyClass
    (FlaskFQNamesProvider.FLASK_CLASS.isNameMatches(pyClass) || pyClass.inherits(context, FlaskFQNamesProvider.FLASK_CLASS))
  }
  else {
    false
  }
} ?: false

fun PyFile.getFlaskApps(context: TypeEvalContext, sdk: Sdk? = ModuleUtil.findModuleForPsiElement(this)?.getSdk()): List<FlaskAppTarget> {
  // With no SDK, or no detectable version, the 0.12 rules apply: functions are not scanned and
  // only "app" is auto-detectable.
  val version = sdk?.let { getFlaskVersion(it) } ?: FlaskVersion.V_0_12

  val targets = ArrayList<FlaskAppTarget>()
  topLevelAttributes.mapNotNullTo(targets) {
    it.name?.let { name ->
      FlaskAppTarget(name == "app" || version == FlaskVersion.V_0_13 && name == "application", name, it)
    }
  }
  if (version == FlaskVersion.V_0_13) {
    topLevelFunctions.mapNotNullTo(targets) {
      it.name?.let { name -> FlaskAppTarget(setOf("create_app", "make_app").contains(name), name, it) }
    }
  }

  return targets.filter { isTargetResolvesToFlask(it, context) }.toList()
}

/** The form the 001 producer calls: the apps of the file, for the Flask version of its module's SDK. */
fun getFlaskApps(file: PyFile, context: TypeEvalContext): List<FlaskAppTarget> = file.getFlaskApps(context)
