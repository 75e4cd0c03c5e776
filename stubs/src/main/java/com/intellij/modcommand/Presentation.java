// Stand-in for the IDE host's Presentation of a mod-command action: only what this plug-in calls.
package com.intellij.modcommand;

import javax.swing.Icon;

public record Presentation(String name, Icon icon) {
  public static Presentation of(String name) {
    return new Presentation(name, null);
  }

  public Presentation withIcon(Icon icon) {
    return new Presentation(name, icon);
  }
}
