package com.jetbrains.python.scientific.powerfuldataviewer

import com.intellij.openapi.util.Pair
import com.jetbrains.python.debugger.array.AbstractDataViewTable
import com.jetbrains.python.debugger.containerview.PyDataViewerPanel
import javax.swing.ListSelectionModel

/**
 * The old-style data viewer table: reports the selected cell to the panel's focus link ("row:col", (-1, -1) when
 * nothing is selected) and goes to a cell typed into the go-to dialog.
 */
class DataViewTableImpl(private val panel: PyDataViewerPanel, autoResize: Boolean) : AbstractDataViewTable(autoResize) {
  init {
    table.setCellSelectionEnabled(true)
    table.selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION
    // Reports only once a selection settles, so a drag across cells gives one report, not one per
    // step.
    val listener = javax.swing.event.ListSelectionListener { if (!it.valueIsAdjusting) reportFocus() }
    table.selectionModel.addListSelectionListener(listener)
    // Rows and columns have separate selection models; listening to both also reports a move to
    // another column in the same row.
    table.columnModel.selectionModel.addListSelectionListener(listener)
  }

  private fun reportFocus() {
    (panel as? PowerfulPyDataViewerPanel)?.focusConsumer?.consume(Pair(table.selectedRow, table.selectedColumn))
  }

  /**
   * Selects the cell and scrolls to it; coordinates outside the table are ignored.
   */
  fun goToCell(coordinates: Pair<Int, Int>) {
    val row = coordinates.first
    val column = coordinates.second
    // Example: (5, 2) in a 3-row table is dropped without error, as are negative coordinates.
    if (row < 0 || column < 0 || row >= table.rowCount || column >= table.columnCount) return
    table.changeSelection(row, column, false, false)
    table.scrollRectToVisible(table.getCellRect(row, column, true))
  }
}
