// Stand-in for the IDE host's AllIcons: only the icons this plug-in shows (blank placeholders).
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class AllIcons {
  public static final class Actions {
    public static final Icon Execute = IconLoader.getIcon("/actions/execute.svg", AllIcons.class);
    public static final Icon Profile = IconLoader.getIcon("/actions/profile.svg", AllIcons.class);
    public static final Icon ProfileCPU = IconLoader.getIcon("/actions/profileCPU.svg", AllIcons.class);
    public static final Icon Suspend = IconLoader.getIcon("/actions/suspend.svg", AllIcons.class);
    public static final Icon Cancel = IconLoader.getIcon("/actions/cancel.svg", AllIcons.class);
    public static final Icon Back = blank();
    public static final Icon Forward = blank();
    public static final Icon Refresh = blank();
  }

  public static final class Nodes {
    public static final Icon Function = IconLoader.getIcon("/nodes/function.svg", AllIcons.class);
    public static final Icon Method = IconLoader.getIcon("/nodes/method.svg", AllIcons.class);
    public static final Icon Field = IconLoader.getIcon("/nodes/field.svg", AllIcons.class);
    public static final Icon Variable = IconLoader.getIcon("/nodes/variable.svg", AllIcons.class);
    public static final Icon Parameter = IconLoader.getIcon("/nodes/parameter.svg", AllIcons.class);
    public static final Icon Class = IconLoader.getIcon("/nodes/class.svg", AllIcons.class);
  }
  /**
   * Gives an empty transparent 16 by 16 image, whereas the real AllIcons loads the platform's icon
   * for each field.
   */
  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final class Gutter {
    public static final Icon ImplementedMethod = blank();
  }

  public static final class FileTypes {
    public static final Icon Html = blank();
    public static final Icon Text = blank();
  }

  public static final class RunConfigurations {
    public static final Icon Remote = blank();
  }

  public static final class General {
    public static final Icon ErrorDialog = blank();
    public static final Icon Add = blank();
    public static final Icon BalloonInformation = blank();
    public static final Icon GearPlain = blank();
  }

  private AllIcons() {
  }
}
