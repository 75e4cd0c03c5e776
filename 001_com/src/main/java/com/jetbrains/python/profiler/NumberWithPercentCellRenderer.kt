/*
 * Draws an integer cell as the number followed by a gray percentage of totalMs.
 */
package com.jetbrains.python.profiler

import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTable
import javax.swing.SwingConstants

class NumberWithPercentCellRenderer(private val totalMs: Int) : ColoredTableCellRenderer() {
  override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
    if (value is Int) {
      append(value.toString())
      append(percent(value, totalMs), SimpleTextAttributes.GRAY_ATTRIBUTES)

      // The padding fits the widest possible text, the total followed by 100%, plus 20 pixels, so
      // the values in every row line up on the right.
      this.appendTextPadding(20 + getFontMetrics(font).stringWidth("$totalMs 100%"), SwingConstants.RIGHT)
    }
  }
}
