/*
 * Base for toggles that act on the new-style data grid's heatmap coloring. update enables
 * subclasses only when the event carries a grid. getHeatMapColorLayer lets them read and change
 * the TableHeatmapColorLayer inside that grid's color model.
 */
package com.jetbrains.python.scientific.powerfuldataviewer.actions

import com.intellij.database.datagrid.color.GridColorModelImpl
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import com.jetbrains.python.scientific.powerfuldataviewer.PowerfulPyDataViewerPanel
import com.jetbrains.python.scientific.powerfuldataviewer.TableHeatmapColorLayer

abstract class ToggleTableViewBaseAction : DumbAwareToggleAction() {
  override fun update(e: AnActionEvent) {
    val grid = e.getData(PowerfulPyDataViewerPanel.PY_DATA_VIEWER_NEW_TABLE_KEY)
    // Without a grid the action is disabled and super.update is skipped, so the toggle state is
    // not queried.
    e.presentation.isEnabled = grid != null
    if (e.presentation.isEnabled) {
      super.update(e)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  protected fun getHeatMapColorLayer(e: AnActionEvent): TableHeatmapColorLayer? {
    val gridColorModel = getGridColorModel(e)
    // Yields null when the grid has no heatmap layer installed or its color model is not a
    // GridColorModelImpl.
    return gridColorModel?.getLayer(TableHeatmapColorLayer::class.java) as? TableHeatmapColorLayer
  }

  private fun getGridColorModel(e: AnActionEvent): GridColorModelImpl? {
    val grid = e.getData(PowerfulPyDataViewerPanel.PY_DATA_VIEWER_NEW_TABLE_KEY)
               ?: return null

    // A color model of any other type is treated as having no layers.
    return grid.colorModel as? GridColorModelImpl
  }
}
