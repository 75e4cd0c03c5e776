/*
 * A table column showing each function's own time in milliseconds, sorted on that value.
 */
package com.jetbrains.python.profiler

import com.intellij.util.ui.ColumnInfo
import javax.swing.table.TableCellRenderer

class OwnTimeColumn : ColumnInfo<FunctionStat, Int>(PythonProfilerBundle.message("profiler.view.own.time.ms")) {
  override fun valueOf(entry: FunctionStat): Int = entry.ownTimeMs
  override fun getColumnClass(): Class<Int> = Int::class.java
  override fun getComparator(): Comparator<FunctionStat> = fieldComparator { it.ownTimeMs }
  /**
   * With a row, the renderer gets the profile's base total time so the value can be shown against
   * it; without one, the default renderer is used.
   */
  override fun getRenderer(item: FunctionStat?): TableCellRenderer? =
    item?.let { NumberWithPercentCellRenderer(item.baseTotalTime) } ?: super.getRenderer(null)
}
