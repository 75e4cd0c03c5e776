/*
 * Registers the call-graph diagram under the ID that the diagram model looks up. It creates one
 * VFS resolver with the provider and returns that same resolver on every call.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.DiagramVfsResolver
import com.jetbrains.python.profiler.FunctionStat

/**
 * The diagram kind of the profiler's call graph.
 */
class CallGraphDiagramProvider : DiagramProvider<FunctionStat>() {
  private val resolver = CallGraphVfsResolver()

  override fun getID(): String = ID

  override fun getVfsResolver(): DiagramVfsResolver<FunctionStat> = resolver

  companion object {
    const val ID = "PythonCallGraph"
  }
}
