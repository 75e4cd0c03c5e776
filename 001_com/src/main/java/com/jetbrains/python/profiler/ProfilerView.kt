/*
 * Fills the profiler form's tabs from a ProfileStats: an execution-stats table, a call graph and a
 * call tree, each added only when its data exists, or a single no-samples label when the stats are
 * empty. The call graph view is constructed on a pooled thread and handed to the table. It then
 * replaces a spinner on the UI thread, where its current layout is computed asynchronously and
 * applied back on the event thread. The view acts as the Disposable parent for the graph builder.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.graph.builder.GraphBundle
import com.intellij.openapi.graph.layout.GraphLayout
import com.intellij.openapi.graph.services.GraphLayoutService
import com.intellij.openapi.graph.services.GraphUndoService
import com.intellij.openapi.graph.util.Futures
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.uiDesigner.core.GridConstraints
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.callgraph.CallGraphBuilder
import com.jetbrains.python.profiler.callgraph.CallGraphView
import java.awt.BorderLayout
import java.util.function.Consumer
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class ProfilerView : ProfilerViewForm(), Disposable {
  fun init(project: Project,
           profileStats: ProfileStats,
           localPathFunction: (String) -> String) {
    // Empty stats replace every tab with a label pinned to the top of the main panel.
    if (profileStats.isEmpty()) {
      myTabbedPane.removeAll()
      mainPanel.removeAll()
      val p = JPanel(BorderLayout())
      p.add(JLabel(PythonProfilerBundle.message("python.profiler.view.no.samples.label.text")), BorderLayout.NORTH);
      val c = GridConstraints()
      mainPanel.add(p, c)
    }
    else {
      val functionStats = profileStats.getFunctionStats()
      if (functionStats != null) {
        val execStatsView = ExecStatsView(project, localPathFunction, functionStats)
        execStatsPanel.add(ScrollPaneFactory.createScrollPane(execStatsView), BorderLayout.CENTER)
        // A spinner holds the call graph tab until the pooled thread finishes.
        val asyncProcessIcon = AsyncProcessIcon("Creating call graph...")
        callGraphPanel.add(asyncProcessIcon, BorderLayout.CENTER)
        ApplicationManager.getApplication().executeOnPooledThread(Runnable {
          // The trailing lambda switches the tabbed pane to index 1, the second tab.
          val callGraph = CallGraphView(project, localPathFunction, functionStats) { myTabbedPane.setSelectedIndex(1) }
          // Tying the builder to this view disposes it when the view is disposed.
          Disposer.register(this, callGraph.builder)
          // Shares the graph with the exec stats table; the table has no graph until this thread
          // reaches here.
          execStatsView.callGraphView = callGraph
          UIUtil.invokeLaterIfNeeded {
            callGraphPanel.removeAll()
            callGraphPanel.add(callGraph, BorderLayout.CENTER)
            // Layout runs only after the graph has been added to the panel.
            applyCurrentLayout(callGraph.builder)
          }
        })
        installPopups(execStatsView)
      }
      else {
        // Without function stats, both of the first two tabs are removed; removing index 0 twice
        // works because the second tab shifts down to index 0.
        myTabbedPane.removeTabAt(0)
        myTabbedPane.removeTabAt(0)
      }
      val callTree = profileStats.getCallTree()
      if (callTree != null) {
        val callTreeView = CallTreeView(project, callTree, localPathFunction)
        installPopups(callTreeView)
        callTreePanel.add(ScrollPaneFactory.createScrollPane(callTreeView), BorderLayout.CENTER)
      }
      else {
        myTabbedPane.removeTabAt(2)
      }
    }
  }

  override fun dispose() {
  }

  /**
   * Computes the result of the graph's current layouter asynchronously, then applies it on the
   * event thread as a positions-only undoable action through the query built beforehand.
   */
  private fun applyCurrentLayout(builder: CallGraphBuilder) {
    val layouter = builder.getGraphPresentationModel().settings.currentLayouter
    val graphLayoutService = GraphLayoutService.getInstance()
    val query = graphLayoutService.queryLayout(builder as GraphBuilder?).withLayouter(layouter!!)
    val future = graphLayoutService.calcLayoutAsync(builder as GraphBuilder?, layouter)

    future.thenAcceptAsync(Consumer { graphLayout: GraphLayout? ->
      GraphUndoService.getInstance()
        .performPositionsOnlyChangingAction(builder as GraphBuilder, GraphBundle.message("action.Graph.ApplyCurrentLayout.text"), Runnable {
          query.withCustomLayout(graphLayout!!).run()
        })
    }, Futures.inEdt())
  }

  private fun installPopups(component: JComponent) {
    PopupHandler.installPopupMenu(component, POPUP_ACTIONS, EXEC_STAT)
  }
}
