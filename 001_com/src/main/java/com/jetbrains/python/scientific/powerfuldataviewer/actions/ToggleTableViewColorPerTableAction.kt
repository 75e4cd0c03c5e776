/*
 * Toggle for scaling the heatmap over the whole table. It is the inverse view of perColumn, so it
 * and the per-column toggle always show opposite states.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.actions

import com.intellij.openapi.actionSystem.AnActionEvent

class ToggleTableViewColorPerTableAction : ToggleTableViewBaseAction() {
  override fun update(e: AnActionEvent) {
    super.update(e)

    if (e.presentation.isEnabled) {
      e.presentation.isEnabled = getHeatMapColorLayer(e) != null
    }
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val heatmapLayer = getHeatMapColorLayer(e) ?: return false
    // Selected exactly when perColumn is false; with no layer it reports false, just like the
    // per-column toggle.
    return !heatmapLayer.perColumn
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val heatmapLayer = getHeatMapColorLayer(e) ?: return

    // Selecting sets perColumn to false, and deselecting sets it to true, which switches the grid
    // back to per-column scaling.
    heatmapLayer.perColumn = !state
  }
}
