// Stand-in for the host Python plug-in's context anchors: where names are looked up (a module, or a project and its SDK).
package com.jetbrains.extensions

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

interface ContextAnchor {
  val project: Project
  val sdk: Sdk?
  val module: Module? get() = null
}

class ModuleBasedContextAnchor(override val module: Module) : ContextAnchor {
  override val project: Project get() = module.project
  override val sdk: Sdk? get() = module.getSdk()
}

class ProjectSdkContextAnchor(override val project: Project, override val sdk: Sdk?) : ContextAnchor
