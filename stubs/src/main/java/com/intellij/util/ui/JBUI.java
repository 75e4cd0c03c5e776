// Stand-in for the IDE host's JBUI: only the borders this plug-in makes.
package com.intellij.util.ui;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class JBUI {
  /**
   * Offsets are used as raw pixels here; the host's JBUI borders scale them by the UI scale
   * factor.
   */
  public static final class Borders {
    public static Border empty(int offsets) {
      return new EmptyBorder(offsets, offsets, offsets, offsets);
    }

    public static Border empty(int topAndBottom, int leftAndRight) {
      return new EmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    public static Border empty(int top, int left, int bottom, int right) {
      return new EmptyBorder(top, left, bottom, right);
    }
  }
}
