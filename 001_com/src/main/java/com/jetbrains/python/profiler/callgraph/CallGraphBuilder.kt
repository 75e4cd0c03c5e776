/*
 * Turns a call-graph diagram model into a Graph2D once, in the constructor, and then maps model
 * nodes to graph nodes and back. The presentation model gets this builder before the node loop, so
 * the builder is already set when getNodeRealizer is called. Nodes are created first, in the
 * model's order, because edges look up their ends in the map that this step fills.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramDataModelWrapper
import com.intellij.diagram.DiagramNode
import com.intellij.openapi.Disposable
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat

/**
 * Lays the call-graph model into the graph: a graph node (with the presentation model's realizer) per model
 * node, a graph edge per model edge, and the mapping both ways.
 */
class CallGraphBuilder(private val project: Project,
                       private val graph: Graph2D,
                       private val view: Graph2DView,
                       model: CallGraphDiagramModel,
                       private val presentationModel: CallGraphPresentationModel)
  : GraphBuilder, Disposable {

  val graphDataModel: DiagramDataModelWrapper = MyDiagramDataModelWrapper(model)
  private val graphNodes = LinkedHashMap<DiagramNode<FunctionStat>, Node>()
  private val modelNodes = HashMap<Node, DiagramNode<FunctionStat>>()

  init {
    presentationModel.graphBuilder = this
    for (node in model.nodes) {
      val graphNode = graph.createNode()
      graphNodes[node] = graphNode
      modelNodes[graphNode] = node
      graph.setRealizer(graphNode, presentationModel.getNodeRealizer(node))
    }
    for (edge in model.edges) {
      // The !! assume that every edge joins two nodes of the same model; an edge whose end is
      // missing from model.nodes throws here.
      graph.createEdge(graphNodes[edge.source]!!, graphNodes[edge.target]!!)
    }
  }

  override fun getProject(): Project = project

  override fun getGraph(): Graph2D = graph

  override fun getView(): Graph2DView = view

  fun getGraphPresentationModel(): CallGraphPresentationModel = presentationModel

  fun getNode(node: DiagramNode<FunctionStat>): Node? = graphNodes[node]

  fun getNodeObject(node: Node): DiagramNode<FunctionStat>? = modelNodes[node]

  override fun dispose() {
  }
}
