// Stand-in for the host Python plug-in's SDK extension functions: only what this plug-in calls.
@file:JvmName("PySdkExtKt")
package com.jetbrains.python.sdk

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk

/** Ties the SDK to the module (or the new project's path); the stand-in keeps no such association. */
fun Sdk.associateWithModule(module: Module?, newProjectPath: String?) {
}

/** The module's interpreter. */
val Module.pythonSdk: Sdk?
  get() = com.intellij.openapi.roots.ModuleRootManager.getInstance(this).sdk
val Module.rootManager: com.intellij.openapi.roots.ModuleRootManager
  get() = com.intellij.openapi.roots.ModuleRootManager.getInstance(this)

/** The module's folder: the project folder in the stand-in. */
val Module.basePath: String?
  get() = project.basePath

/** The module's Python interpreter, if it has one. */
@JvmName("getPythonSdkOfModule")
fun getPythonSdk(module: Module): Sdk? = module.pythonSdk?.takeIf { PythonSdkUtil.isPythonSdk(it) }
