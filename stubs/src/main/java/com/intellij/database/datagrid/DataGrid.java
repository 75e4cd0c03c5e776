// Stand-in for the IDE host's DataGrid: a grid of values, with the color model that paints its cells.
package com.intellij.database.datagrid;

import com.intellij.database.datagrid.color.GridColorModel;

public interface DataGrid {
  GridColorModel getColorModel();

  int getRowCount();

  int getColumnCount();

  Object getValueAt(int row, int column);
}
