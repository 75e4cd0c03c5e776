/*
 * Hosts the profiler call graph in a panel. The constructor builds a CallGraphBuilder from the
 * profile data, puts a zoom toolbar above the graph component and keeps the builder for selection.
 * select finds the diagram node for a FunctionStat, runs the showMe callback and makes that node
 * the only selected one.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.graph.builder.actions.ActualZoomAction
import com.intellij.openapi.graph.builder.actions.FitContentAction
import com.intellij.openapi.graph.builder.actions.ZoomInAction
import com.intellij.openapi.graph.builder.actions.ZoomOutAction
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.project.Project
import com.intellij.diagram.DiagramNode
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats
import java.awt.BorderLayout
import javax.swing.JPanel

internal class CallGraphView(project: Project, profileStats: ProfileStats, functionsStats: List<FunctionStat>, val showMe: ()->Unit) : JPanel(BorderLayout()) {

  val builder: CallGraphBuilder

  init {
    builder = createCallGraphBuilder(project, profileStats, functionsStats)
    val view = builder.view
    val jComponent = view.jComponent

    add(createToolbarPanel(createToolbarActions(builder.graph)).component, BorderLayout.NORTH)
    add(jComponent, BorderLayout.CENTER)

  }

  fun createToolbarPanel(actionsGroup: DefaultActionGroup): ActionToolbar {
    val actions = DefaultActionGroup()

    actions.add(actionsGroup)

    // The actions go on a horizontal toolbar registered under the place name "PyCallGraphView".
    val toolbar = ActionManager.getInstance().createActionToolbar("PyCallGraphView", actions, true)
    return toolbar
  }

  fun createToolbarActions(graph: Graph2D?): DefaultActionGroup {
    val group = DefaultActionGroup()
    group.add(ZoomInAction(graph))
    group.add(ZoomOutAction(graph))
    group.add(ActualZoomAction(graph))
    group.add(FitContentAction(graph))

    return group
  }

  fun select(funcStat: FunctionStat) {
    val dataModel = builder.graphDataModel
    // This is a linear scan by equality, so if several nodes match, the first one wins.
    val node: DiagramNode<FunctionStat>? = dataModel.nodes.firstOrNull { it.identifyingElement == funcStat }
    if (node != null) {
      showMe.invoke()
      // All existing selection is cleared first, so only the requested node stays selected.
      builder.view.graph2D.selectAllNodesAndBends(false)
      builder.view.graph2D.setSelected(builder.getNode(node), true)
    }
    else {
      // A FunctionStat with no node in the graph data model throws, and the exception carries no
      // message.
      throw IllegalArgumentException()
    }

  }

}
