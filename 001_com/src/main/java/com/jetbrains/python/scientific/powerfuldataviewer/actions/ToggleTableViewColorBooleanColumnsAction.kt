/*
 * Toggle for whether the heatmap colors boolean columns. It changes the current grid's layer and
 * also the shared default stored on TableHeatmapColorLayer.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.python.scientific.powerfuldataviewer.TableHeatmapColorLayer

class ToggleTableViewColorBooleanColumnsAction : ToggleTableViewBaseAction() {

  override fun update(e: AnActionEvent) {
    super.update(e)
    if (e.presentation.isEnabled) {
      // Also disabled when the grid has no heatmap layer yet, since setSelected would have nothing
      // to change.
      e.presentation.isEnabled = getHeatMapColorLayer(e) != null
    }
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val heatmapLayer = getHeatMapColorLayer(e) ?: return false
    return heatmapLayer.colorBooleanColumns
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val heatmapLayer = getHeatMapColorLayer(e) ?: return

    heatmapLayer.colorBooleanColumns = state
    // Besides the current layer, the choice is written to the static setting kept by
    // TableHeatmapColorLayer.
    TableHeatmapColorLayer.setColorBooleanColumnsEnabled(state)
  }


}
