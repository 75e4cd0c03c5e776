// Stand-in for the host Python plug-in's QNameResolveContext and context anchors: where a qualified name is resolved.
package com.jetbrains.extensions

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.psi.types.TypeEvalContext

interface ContextAnchor {
  val module: Module?
}

class ModuleBasedContextAnchor(override val module: Module) : ContextAnchor

data class QNameResolveContext(
  val contextAnchor: ContextAnchor,
  val sdk: Sdk? = null,
  val evalContext: TypeEvalContext? = null,
  val folderToStart: VirtualFile? = null,
  val allowInaccurateResult: Boolean = false
)
