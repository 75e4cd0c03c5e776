/*
 * Wraps one FunctionStat as a diagram node: the stat is the node's identity, and the tooltip is
 * the presentable name built from its name and file. Every node uses the function icon.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramNodeBase
import com.intellij.diagram.DiagramProvider
import com.intellij.icons.AllIcons
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.functionPresentableName
import javax.swing.Icon

/**
 * A function on the call graph.
 */
class CallGraphNode(val callStat: FunctionStat, provider: DiagramProvider<FunctionStat>) : DiagramNodeBase<FunctionStat>(provider) {
  override fun getIdentifyingElement(): FunctionStat = callStat

  override fun getTooltip(): String = functionPresentableName(callStat.name, callStat.file)

  override fun getIcon(): Icon = AllIcons.Nodes.Function
}
