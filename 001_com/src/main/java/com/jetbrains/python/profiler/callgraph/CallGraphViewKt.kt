/*
 * Creates a CallGraphBuilder for a list of function statistics. It makes a 2D graph and its view,
 * marks the view component with a client property, and paints the background in the list
 * background color. It then pairs a CallGraphPresentationModel with a CallGraphDiagramModel. The
 * builder is constructed in a write action. The project and the builder are then registered on the
 * graph as data providers.
 */
@file:JvmName("CallGraphViewKt")

package com.jetbrains.python.profiler.callgraph

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.graph.GraphManager
import com.intellij.openapi.graph.builder.util.DataProviderFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.FunctionStat

fun createCallGraphBuilder(project: Project, functionsStats: List<FunctionStat>, localPathFunction: (String) -> String) : CallGraphBuilder {
  val graph = GraphManager.getGraphManager().createGraph2D()
  val view = GraphManager.getGraphManager().createGraph2DView(graph)
  val viewComponent = view.getJComponent()
  viewComponent.putClientProperty("Diagram-View-Component-Key", true)
  val renderer = GraphManager.getGraphManager().createDefaultBackgroundRenderer(view)
  val listBackground = UIUtil.getListBackground()
  renderer.color = listBackground
  view.backgroundRenderer = renderer
  val presentationModel = CallGraphPresentationModel(project, graph, localPathFunction)
  val model = CallGraphDiagramModel(project, functionsStats)
  // computeAndWait blocks the caller until the builder is built under the write lock, and it
  // rethrows any RuntimeException.
  val builder = WriteAction.computeAndWait<CallGraphBuilder, RuntimeException>(
    ThrowableComputable<CallGraphBuilder, RuntimeException> { CallGraphBuilder(project, graph, view, model, presentationModel) })

  // Registered after construction because the builder entry needs the finished instance.
  graph.addDataProvider("PROJECT", DataProviderFactory.create(project))
  graph.addDataProvider("GRAPH_BUILDER", DataProviderFactory.create(builder))

  return builder
}
