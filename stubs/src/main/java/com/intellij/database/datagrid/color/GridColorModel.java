// Stand-in for the IDE host's GridColorModel: the background of a grid's cells.
package com.intellij.database.datagrid.color;

import java.awt.Color;

public interface GridColorModel {
  Color getCellBackground(int row, int column);
}
