/*
 * Supplies the diagram presentation for call graph nodes. Each node is drawn by a generic realizer
 * backed by CallGraphNodeRenderer, gets a context menu with one navigate-to-source action, and
 * shows its function's file as its tooltip. The renderer casts graphBuilder to CallGraphBuilder,
 * so this model must only be attached to a CallGraphBuilder.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.graph.base.Graph
import com.intellij.openapi.graph.builder.components.BasicGraphPresentationModel
import com.intellij.openapi.graph.services.GraphNodeRealizerService
import com.intellij.openapi.graph.view.NodeRealizer
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat

class CallGraphPresentationModel(val project: Project, graph: Graph, private val localPathFunction: (String) -> String) : BasicGraphPresentationModel<DiagramNode<FunctionStat>, DiagramEdge<FunctionStat>>(graph) {


  init {
    settings.setShowGrid(false)
  }


  /**
   * Builds a fresh renderer on every call; the node argument is ignored, so all nodes share one
   * look.
   */
  override fun getNodeRealizer(node: DiagramNode<FunctionStat>?): NodeRealizer {
    return GraphNodeRealizerService.getInstance()
      .createGenericNodeRealizer("CallGraphRenderer", getRenderer())
  }

  private fun getRenderer(): CallGraphNodeRenderer {
    return CallGraphNodeRenderer(project, graphBuilder as CallGraphBuilder)
  }

  override fun getNodeActionGroup(n: DiagramNode<FunctionStat>?): DefaultActionGroup {
    return DefaultActionGroup().apply {
      if (n != null) {
        // A null node yields an empty group. localPathFunction is handed on unchanged for the
        // action to use when locating source.
        add(NavigateFromNodeToSourceAction(project, n.identifyingElement, localPathFunction))
      }
    }
  }

  override fun getNodeTooltip(n: DiagramNode<FunctionStat>?): String? {
    // Yields null when either the node or its element is null.
    return n?.identifyingElement?.file
  }


}
