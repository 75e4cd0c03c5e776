// Stand-in for the IDE host's GridColorLayer: one layer of a grid's cell colors; null leaves the cell to the others.
package com.intellij.database.datagrid.color;

import java.awt.Color;

public interface GridColorLayer {
  Color getCellBackground(int row, int column);
}
