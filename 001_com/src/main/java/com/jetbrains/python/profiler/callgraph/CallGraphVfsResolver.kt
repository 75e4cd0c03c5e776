/*
 * Resolves nothing: every element gets an empty qualified name, and every lookup by name returns
 * null.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat

class CallGraphVfsResolver : DiagramVfsResolver<FunctionStat> {

  override fun getQualifiedName(element: FunctionStat?): String = ""

  override fun resolveElementByFQN(fqn: String, project: Project): FunctionStat? =
    null
}
