package com.jetbrains.python.scientific.powerfuldataviewer

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.color.GridColorLayer
import com.intellij.database.datagrid.color.GridColorModelImpl
import com.intellij.ide.util.PropertiesComponent
import java.awt.Color

/**
 * Colors the numeric cells of the new table by value, from blue (lowest) to red (highest), over each column or over
 * the whole table. Boolean columns count as 0 and 1 when [colorBooleanColumns] is on.
 */
class TableHeatmapColorLayer(private val grid: DataGrid) : GridColorLayer {
  var enabled: Boolean = true
  /**
   * Renamed on the JVM so the property setter does not clash with setPerColumn below.
   */
  @set:JvmName("changePerColumn")
  var perColumn: Boolean = false
  /**
   * Read from the stored setting once, per layer; changing the setting later does not reach layers
   * already made.
   */
  var colorBooleanColumns: Boolean = isColorBooleanColumnsEnabled()

  fun setPerColumn(value: Boolean) {
    perColumn = value
  }

  override fun getCellBackground(row: Int, column: Int): Color? {
    if (!enabled) return null
    val value = numberOf(grid.getValueAt(row, column)) ?: return null
    val columns = if (perColumn) listOf(column) else (0 until grid.columnCount).toList()
    // Recomputed for every painted cell, scanning the whole column or the whole table each time,
    // so cost grows with rows times columns.
    val values = columns.flatMap { c -> (0 until grid.rowCount).mapNotNull { r -> numberOf(grid.getValueAt(r, c)) } }
    val min = values.minOrNull() ?: return null
    val max = values.maxOrNull() ?: return null
    // Example: min 10, max 30 and value 15 give ratio 0.25, so red 63 and blue 191. Equal min and
    // max give the middle color.
    val ratio = if (max == min) 0.5 else (value - min) / (max - min)
    return Color((255 * ratio).toInt(), 64, (255 * (1 - ratio)).toInt(), 96)
  }

  private fun numberOf(value: Any?): Double? = when (value) {
    is Number -> value.toDouble()
    is Boolean -> if (colorBooleanColumns) (if (value) 1.0 else 0.0) else null
    else -> null
  }

  companion object {
    private const val COLOR_BOOLEAN_COLUMNS = "py.data.viewer.heatmap.color.boolean.columns"

    /**
     * Adds a layer to the grid's color model; null when the grid's colors are not layered.
     */
    @JvmStatic
    fun installOn(grid: DataGrid): TableHeatmapColorLayer? {
      val colorModel = grid.colorModel as? GridColorModelImpl ?: return null
      return TableHeatmapColorLayer(grid).also { colorModel.addLayer(it) }
    }

    @JvmStatic
    fun getFor(grid: DataGrid): TableHeatmapColorLayer? =
      (grid.colorModel as? GridColorModelImpl)?.getLayer(TableHeatmapColorLayer::class.java) as? TableHeatmapColorLayer

    @JvmStatic
    fun setColorBooleanColumnsEnabled(value: Boolean) {
      // Application-wide setting; false is the default, so storing false removes the entry.
      PropertiesComponent.getInstance().setValue(COLOR_BOOLEAN_COLUMNS, value, false)
    }

    private fun isColorBooleanColumnsEnabled(): Boolean = PropertiesComponent.getInstance().getBoolean(COLOR_BOOLEAN_COLUMNS, false)
  }
}
