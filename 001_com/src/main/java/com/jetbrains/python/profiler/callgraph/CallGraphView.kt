/*
 * Swing panel hosting a call graph. The constructor builds the graph through
 * createCallGraphBuilder, reads the builder's view inside a read action, and places the common
 * graph toolbar above the view component. select finds the node for a FunctionStat, calls showMe
 * so the panel can be brought forward, and then makes that node the only selected one.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramNode
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.graph.builder.actions.AbstractGraphAction
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat
import java.awt.BorderLayout
import javax.swing.JPanel

class CallGraphView(project: Project, localPathFunction: (String) -> String, functionsStats: List<FunctionStat>, private val showMe: () -> Unit) : JPanel(BorderLayout()) {
  /**
   * Assigned once in the init block; select relies on it being set.
   */
  val builder: CallGraphBuilder

  private fun createToolbarPanel(actionsGroup: DefaultActionGroup): ActionToolbar {
    val actions = DefaultActionGroup()
    actions.add(actionsGroup)
    val toolbar = ActionManager.getInstance().createActionToolbar("PyCallGraphView", actions, true)
    return toolbar
  }

  /**
   * Throws IllegalArgumentException when no node's element equals funcStat.
   */
  fun select(funcStat: FunctionStat) {
    val nodes = builder.graphDataModel.nodes
    // Matches by equals on FunctionStat; the first equal node wins.
    val node = nodes.find { (it as DiagramNode<FunctionStat>).identifyingElement == funcStat }
    if (node != null) {
      showMe()
      // Clears any previous selection first so only the found node stays selected.
      builder.view.graph2D.selectAllNodesAndBends(false)
      builder.view.graph2D.setSelected(builder.getNode(node as DiagramNode<FunctionStat>), true)
    }
    else throw IllegalArgumentException()
  }

  init {
    builder = createCallGraphBuilder(project, functionsStats, localPathFunction)
    val view = ReadAction.compute<Graph2DView, RuntimeException> { builder.view }
    val jComponent = view.jComponent
    val commonToolbarActions = AbstractGraphAction.getCommonToolbarActions()
    val toolbar = createToolbarPanel(commonToolbarActions)
    // Binds the toolbar's actions to this graph view's component.
    toolbar.setTargetComponent(jComponent)
    add(toolbar.component, BorderLayout.NORTH)
    add(jComponent, BorderLayout.CENTER)
  }
}
