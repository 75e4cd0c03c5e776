// Stand-in for the IDE host's IdeBorderFactory: titled borders of settings groups.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class IdeBorderFactory {
  public static class PlainSmallWithIndent {
    public static TitledBorder createTitledBorder(Border border, String title, int justification, int position, Font font, Color color) {
      return BorderFactory.createTitledBorder(border, title, justification, position, font, color);
    }
  }
}
