// Stand-in for the IDE host's AllIcons: the platform icons this plug-in names (blank placeholders).
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class AllIcons {
  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final class RunConfigurations {
    public static final Icon Remote = blank();
  }

  public static final class General {
    public static final Icon ErrorDialog = blank();
    public static final Icon Add = blank();
  }

  private AllIcons() {
  }
}
