package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat

/**
 * The call graph: a node per function that takes at least [MIN_SHARE_PERCENT] percent of the base total time,
 * and an edge from each such caller to each such callee.
 */
class CallGraphDiagramModel(project: Project, functionStats: List<FunctionStat>)
  : DiagramDataModel<FunctionStat>(project, DiagramProvider.findByID(CallGraphDiagramProvider.ID) as CallGraphDiagramProvider) {

  private val nodes = LinkedHashMap<FunctionStat, CallGraphNode>()
  private val edges = ArrayList<CallGraphEdge>()

  init {
    for (stat in functionStats) {
      // This compares shares without division: 12 ms of a 1000 ms base passes (1200 ≥ 1000), while
      // 9 ms does not (900 < 1000).
      if (stat.totalTimeMs * 100 >= stat.baseTotalTime * MIN_SHARE_PERCENT) nodes[stat] = CallGraphNode(stat, provider)
    }
    // Edges join kept functions only. A caller below the threshold is skipped, so its calls are
    // absent from the graph.
    for ((stat, node) in nodes) {
      for (caller in stat.getCallers()) {
        // The lookup relies on FunctionStat equality between a stat and its callers' entries.
        val callerNode = nodes[caller] ?: continue
        edges.add(CallGraphEdge(callerNode, node))
      }
    }
  }

  override fun getNodes(): Collection<DiagramNode<FunctionStat>> = nodes.values

  override fun getEdges(): Collection<DiagramEdge<FunctionStat>> = edges

  companion object {
    const val MIN_SHARE_PERCENT = 1
  }
}
