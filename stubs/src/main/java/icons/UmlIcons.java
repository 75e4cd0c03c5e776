// Stand-in for the host diagrams plug-in's UmlIcons: blank placeholders.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class UmlIcons {
  public static final Icon Innerclass = IconLoader.getIcon("/icons/innerclass.svg", UmlIcons.class);
}
