// Stand-in for the GUI-designer runtime's GridLayoutManager: lays GridConstraints out through a GridBagLayout.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class GridLayoutManager extends GridBagLayout {
  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally,
                           boolean sameSizeVertically) {
  }

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
    this(rowCount, columnCount, margin, hGap, vGap, false, false);
  }

  public GridLayoutManager(int rowCount, int columnCount) {
    this(rowCount, columnCount, new Insets(0, 0, 0, 0), -1, -1);
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (constraints instanceof GridConstraints c) {
      int fill = switch (c.fill) {
        case GridConstraints.FILL_HORIZONTAL -> GridBagConstraints.HORIZONTAL;
        case GridConstraints.FILL_VERTICAL -> GridBagConstraints.VERTICAL;
        case GridConstraints.FILL_BOTH -> GridBagConstraints.BOTH;
        default -> GridBagConstraints.NONE;
      };
      int anchor = (c.anchor & GridConstraints.ANCHOR_WEST) != 0 ? GridBagConstraints.WEST
                   : (c.anchor & GridConstraints.ANCHOR_EAST) != 0 ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
      double wx = (c.hSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
      double wy = (c.vSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
      constraints = new GridBagConstraints(c.column, c.row, c.colSpan, c.rowSpan, wx, wy, anchor, fill, new Insets(2, 2, 2, 2), 0, 0);
    }
    super.addLayoutComponent(comp, constraints);
  }
}
