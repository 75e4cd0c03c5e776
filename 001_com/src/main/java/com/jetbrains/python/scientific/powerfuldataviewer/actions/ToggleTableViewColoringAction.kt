/*
 * Turns the heatmap coloring of the new-style grid on or off and stores the choice as the
 * project's coloring setting. Unlike the other heatmap toggles, it stays enabled when the grid has
 * no heatmap layer, so it can create one.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.actions

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.python.debugger.containerview.PyDataView
import com.jetbrains.python.scientific.powerfuldataviewer.PowerfulPyDataViewerPanel
import com.jetbrains.python.scientific.powerfuldataviewer.TableHeatmapColorLayer

class ToggleTableViewColoringAction : ToggleTableViewBaseAction() {
  /**
   * Reports unselected while no heatmap layer exists.
   */
  override fun isSelected(e: AnActionEvent): Boolean {
    val heatmapLayer = getHeatMapColorLayer(e) ?: return false
    return heatmapLayer.enabled
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val grid = e.getData(PowerfulPyDataViewerPanel.PY_DATA_VIEWER_NEW_TABLE_KEY) ?: return
    setColoring(grid, state)

    // Without a project, the grid is still updated but the project setting is not saved.
    val project = e.project ?: return
    PyDataView.setColoringEnabled(project, state)
  }

  companion object {
    /**
     * A missing layer is installed only when turning coloring on. A missing layer with state false
     * leaves the grid untouched, and an existing layer just has its enabled flag set.
     */
    fun setColoring(dataGrid: DataGrid, state: Boolean) {
      val heatmapLayer = TableHeatmapColorLayer.getFor(dataGrid)

      if (heatmapLayer == null) {
        if (state) {
          TableHeatmapColorLayer.installOn(dataGrid)
        }
      }
      else {
        heatmapLayer.enabled = state
      }
    }
  }
}
