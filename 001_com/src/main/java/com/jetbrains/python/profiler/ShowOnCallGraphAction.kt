/*
 * Selects the function statistic from the action's data context in the call graph view. If the
 * view rejects it with IllegalArgumentException, a fading error balloon is shown instead. The
 * action is enabled only when a call graph view is present.
 */
package com.jetbrains.python.profiler

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.python.profiler.callgraph.CallGraphView
import javax.swing.JLabel

class ShowOnCallGraphAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // With no function statistic in the context there is nothing to select, so the action returns
    // quietly.
    val funcStat = e.getData(FUNCTION_STAT) ?: return
    val callGraphView = e.getData(CALL_GRAPH_VIEW)

    try {
      callGraphView?.select(funcStat)
    }
    catch (exc: IllegalArgumentException) {
      // The balloon fades after 3000 ms and appears where the popup factory judges best for this
      // data context.
      JBPopupFactory.getInstance().createBalloonBuilder(JLabel(PythonProfilerBundle.message("show.on.call.graph.call.has.little.impact.on.performance.balloon.text")))
        .setFadeoutTime(3000).setFillColor(HintUtil.getErrorColor()).createBalloon()
        .show(JBPopupFactory.getInstance().guessBestPopupLocation(e.dataContext), Balloon.Position.above)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val enabled = e.getData(CALL_GRAPH_VIEW) != null
    e.presentation.isEnabled = enabled
  }
}
