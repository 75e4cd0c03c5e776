/*
 * A table column showing each function's call count; its comparator sorts rows on that same count.
 */
package com.jetbrains.python.profiler

import com.intellij.util.ui.ColumnInfo

class CallCountColumn : ColumnInfo<FunctionStat, Int>(PythonProfilerBundle.message("profiler.view.call.count")) {
  override fun valueOf(entry: FunctionStat): Int = entry.callCount
  override fun getColumnClass(): Class<Int> = Int::class.java
  override fun getComparator(): Comparator<FunctionStat> = fieldComparator { it.callCount }
}
