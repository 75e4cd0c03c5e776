// Stand-in for the GUI-designer runtime's GridLayoutManager: lays GridConstraints out through a GridBagLayout; the
// cells that want to grow take the extra room, or the cells that can grow where none wants to.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GridLayoutManager extends GridBagLayout {
  private final Map<Component, GridConstraints> myGridConstraints = new LinkedHashMap<>();

  /**
   * Every argument is ignored here, while the real manager uses the row and column counts, margin,
   * gaps and same-size flags; this stub gives each cell a fixed 2-pixel inset instead.
   */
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
      // Only the west and east anchor bits are read, so north and south anchors lay out as centre,
      // unlike the real manager.
      int anchor = (c.anchor & GridConstraints.ANCHOR_WEST) != 0 ? GridBagConstraints.WEST
                   : (c.anchor & GridConstraints.ANCHOR_EAST) != 0 ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
      myGridConstraints.put(comp, c);
      constraints = new GridBagConstraints(c.column, c.row, c.colSpan, c.rowSpan, 0, 0, anchor, fill, new Insets(2, 2, 2, 2), 0, 0);
    }
    super.addLayoutComponent(comp, constraints);
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    myGridConstraints.remove(comp);
    super.removeLayoutComponent(comp);
  }

  @Override
  public void layoutContainer(Container parent) {
    boolean wantX = myGridConstraints.values().stream().anyMatch(c -> (c.hSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0);
    boolean wantY = myGridConstraints.values().stream().anyMatch(c -> (c.vSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0);
    myGridConstraints.forEach((comp, c) -> {
      GridBagConstraints constraints = getConstraints(comp);
      constraints.weightx = grows(c.hSizePolicy, wantX) ? 1 : 0;
      constraints.weighty = grows(c.vSizePolicy, wantY) ? 1 : 0;
      setConstraints(comp, constraints);
    });
    super.layoutContainer(parent);
  }

  private static boolean grows(int policy, boolean someCellWantsToGrow) {
    return (policy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 || !someCellWantsToGrow && (policy & GridConstraints.SIZEPOLICY_CAN_GROW) != 0;
  }
}
