/*
 * Defines the name column: each cell holds the whole FunctionStat, drawn by FunctionCellRenderer
 * and sorted by function name.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.ColumnInfo

class FunctionTableColumn  : ColumnInfo<FunctionStat, FunctionStat>(PythonProfilerBundle.message("profiler.view.name")) {
  override fun valueOf(entry: FunctionStat) = entry
  override fun getColumnClass() = String::class.java
  /**
   * The false argument makes the name comparison case-insensitive.
   */
  override fun getComparator(): Comparator<FunctionStat> = nullableComparator { o1, o2 -> StringUtil.compare(o1.name, o2.name, false) }
  override fun getRenderer(item: FunctionStat?) = FunctionCellRenderer()
}
