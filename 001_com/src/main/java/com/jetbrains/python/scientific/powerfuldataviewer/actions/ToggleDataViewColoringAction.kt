/*
 * Toggle that mirrors and sets the isColored flag of the data viewer panel in the event context.
 * Turning it on or off also stores the choice as the project's coloring setting through
 * PyDataView.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import com.jetbrains.python.debugger.containerview.PyDataView
import com.jetbrains.python.scientific.powerfuldataviewer.PowerfulPyDataViewerPanel

class ToggleDataViewColoringAction : DumbAwareToggleAction() {
  override fun update(e: AnActionEvent) {
    val dataViewer: PowerfulPyDataViewerPanel? = getDataViewer(e)
    // Hidden entirely when no panel is present. super.update, which computes the toggle state,
    // runs only when a panel exists.
    e.presentation.setEnabledAndVisible(dataViewer != null)
    if (e.presentation.isEnabledAndVisible) {
      super.update(e)
    }
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val dataViewer: PowerfulPyDataViewerPanel? = getDataViewer(e)
    // Reports unselected when there is no panel.
    return dataViewer?.isColored ?: false
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // The panel is updated first. Without a project, only the panel changes and the project
    // setting is left as it was.
    getDataViewer(e)?.isColored = state
    val project = e.project ?: return
    PyDataView.setColoringEnabled(project, state)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  private fun getDataViewer(e: AnActionEvent): PowerfulPyDataViewerPanel? {
    return e.getData(PowerfulPyDataViewerPanel.PY_DATA_VIEWER_PANEL_DATA_KEY)
  }
}
