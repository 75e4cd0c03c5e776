// Stand-in for the IDE host's GUI-designer GridConstraints: a cell and how it fills.
package com.intellij.uiDesigner.core;

public class GridConstraints {
  public static final int FILL_NONE = 0;
  public static final int FILL_BOTH = 3;
  private int myFill = FILL_NONE;

  public int getFill() { return myFill; }

  public void setFill(int fill) { myFill = fill; }
}
