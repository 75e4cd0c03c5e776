/*
 * Forwards the mode switch to the panel in the event's data context. Without a panel it does
 * nothing, and since update is not overridden, this class never disables it.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.python.scientific.powerfuldataviewer.PowerfulPyDataViewerPanel

/**
 * Action switches between old & new table view.
 */
class SwitchBetweenTableModesAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val panel = e.getData(PowerfulPyDataViewerPanel.PY_DATA_VIEWER_PANEL_DATA_KEY) ?: return
    panel.switchBetweenTableModes()
  }
}
