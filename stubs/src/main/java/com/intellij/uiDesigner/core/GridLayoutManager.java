// Stand-in for the IDE host's GUI-designer GridLayoutManager: here one cell, its component filling it.
package com.intellij.uiDesigner.core;

import java.awt.BorderLayout;

public class GridLayoutManager extends BorderLayout {
  public GridLayoutManager(int rowCount, int columnCount) {
  }

  @Override
  public void addLayoutComponent(java.awt.Component comp, Object constraints) {
    super.addLayoutComponent(comp, BorderLayout.CENTER);
  }
}
