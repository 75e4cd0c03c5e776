// Stand-in for the host Python plug-in's Module extensions: the module's interpreter.
package com.jetbrains.extensions

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager

val Module.sdk: Sdk?
  get() = ModuleRootManager.getInstance(this).sdk
