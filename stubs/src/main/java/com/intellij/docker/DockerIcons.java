// Stand-in for the Docker plug-in's DockerIcons: the icons this plug-in names (blank placeholders).
package com.intellij.docker;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class DockerIcons {
  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final Icon Docker = blank();
  public static final Icon DockerCompose = blank();
}
