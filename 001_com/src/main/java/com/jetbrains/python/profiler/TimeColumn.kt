/*
 * Table column that shows each function's total time in milliseconds and sorts rows numerically by
 * it.
 */
package com.jetbrains.python.profiler

import com.intellij.util.ui.ColumnInfo
import javax.swing.table.TableCellRenderer

class TimeColumn : ColumnInfo<FunctionStat, Int>(PythonProfilerBundle.message("profiler.view.time.ms")) {
  override fun valueOf(entry: FunctionStat): Int = entry.totalTimeMs
  override fun getColumnClass(): Class<Int> {
    return Int::class.java
  }

  override fun getComparator(): Comparator<FunctionStat> {
    return fieldComparator { it.totalTimeMs }
  }
  override fun getRenderer(item: FunctionStat?): TableCellRenderer? {
    // A non-null row uses a NumberWithPercentCellRenderer built from its baseTotalTime. A null
    // item falls back to the default renderer.
    return item?.let { NumberWithPercentCellRenderer(item.baseTotalTime) } ?: super.getRenderer(null)
  }
}
