// Stand-in for the IDE host's IconManager: every icon is a blank placeholder of the usual size.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public Icon loadRasterizedIcon(String path, ClassLoader classLoader, int cacheKey, int flags) {
    return new Icon() {
      @Override public void paintIcon(Component c, Graphics g, int x, int y) { }

      @Override public int getIconWidth() { return 16; }

      @Override public int getIconHeight() { return 16; }

      @Override public String toString() { return path; }
    };
  }
}
