// Stand-in for the IDE host's ExpUiIcons: the icons this plug-in names (blank placeholders).
package com.intellij.icons;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ExpUiIcons {
  private ExpUiIcons() {
  }

  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final class RunConfigurations {
    public static final Icon Application = blank();
  }

  public static final class Nodes {
    public static final Icon DataTables = blank();
  }

  public static final class FileTypes {
    public static final Icon Properties = blank();
  }
}
