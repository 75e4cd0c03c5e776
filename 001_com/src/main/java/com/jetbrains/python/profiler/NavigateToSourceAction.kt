/*
 * Navigates to the source of the selected profiler entries, reading navigation targets from the
 * action's data context.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.pom.Navigatable

class NavigateToSourceAction : AnAction() {
  override fun update(e: AnActionEvent) {
    // With no call graph view in the context the action is hidden entirely; otherwise it stays
    // visible and is enabled only when at least one navigatable exists.
    if (e.getData(CALL_GRAPH_VIEW) == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    val navigatables = e.getData(CommonDataKeys.NAVIGATABLE_ARRAY)
    e.presentation.isEnabled = navigatables != null && navigatables.isNotEmpty()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val navigatables: Array<Navigatable>? = e.getData(CommonDataKeys.NAVIGATABLE_ARRAY)
    if (!(navigatables == null || navigatables.isEmpty())) {
      navigate(navigatables)
    }
  }

  /**
   * Update runs on a background thread, so slow data providers can compute NAVIGATABLE_ARRAY.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
