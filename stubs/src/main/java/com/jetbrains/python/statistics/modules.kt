// Stand-in for the host Python plug-in's project helper getModules(): only what this plug-in calls.
package com.jetbrains.python.statistics

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project

/** The project's modules. */
fun Project.getModules(): Array<Module> = ModuleManager.getInstance(this).modules
