// Stand-in for the IDE host's JBEmptyBorder: an empty border.
package com.intellij.util.ui;

import javax.swing.border.EmptyBorder;

public class JBEmptyBorder extends EmptyBorder {
  /**
   * Offsets are used as given, unlike the host's JBEmptyBorder, which scales them for HiDPI.
   */
  public JBEmptyBorder(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
  }
}
