/*
 * Toggle for per-column heatmap scaling. It reads and writes perColumn on the current grid's
 * heatmap layer and does nothing without one.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class ToggleTableViewColorPerColumnAction : ToggleTableViewBaseAction() {

  override fun update(e: AnActionEvent) {
    super.update(e)
    if (e.presentation.isEnabled) {
      // Disabled when no heatmap layer exists in the grid's color model.
      e.presentation.isEnabled = getHeatMapColorLayer(e) != null
    }
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val heatmapLayer = getHeatMapColorLayer(e) ?: return false
    return heatmapLayer.perColumn
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val heatmapLayer = getHeatMapColorLayer(e) ?: return

    // Only this grid's layer changes; no shared setting is written.
    heatmapLayer.perColumn = state
  }


}
