// Stand-in for the IDE host's IconLoader: every icon is a blank 16x16 one.
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class IconLoader {
  public static Icon getIcon(String path, Class<?> aClass) {
    return new Icon() {
      @Override public void paintIcon(Component c, Graphics g, int x, int y) { }

      @Override public int getIconWidth() { return 16; }

      @Override public int getIconHeight() { return 16; }

      @Override public String toString() { return path; }
    };
  }
}
