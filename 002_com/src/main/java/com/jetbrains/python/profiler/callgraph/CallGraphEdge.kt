/*
 * Defines the directed edge between two call-graph nodes, using a relationship labelled
 * "GENERALIZATION" whose start arrow is drawn as a delta triangle.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramEdgeBase
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.DiagramRelationshipInfoAdapter
import com.jetbrains.python.profiler.FunctionStat
import java.awt.Shape

internal class CallGraphEdge(source: CallGraphNode, target: CallGraphNode) : DiagramEdgeBase<FunctionStat>(source, target, object : DiagramRelationshipInfoAdapter("GENERALIZATION") {
  override fun getStartArrow(): Shape? {
    return DiagramRelationshipInfo.DELTA
  }
})
