// Stand-in for the host Python plug-in's PythonIcons: the icons this plug-in names (blank placeholders).
package icons;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class PythonIcons {
  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final class Python {
    public static final Icon Ssh = blank();
    public static final Icon Vagrant = blank();
    public static final Icon TemplateRoot = blank();
    public static final Icon Python = blank();
  }

  private PythonIcons() {
  }
}
