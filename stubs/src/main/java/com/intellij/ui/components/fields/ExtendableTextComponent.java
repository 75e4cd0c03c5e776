// Stand-in for the IDE host's ExtendableTextComponent: only what this plug-in implements.
package com.intellij.ui.components.fields;

import javax.swing.Icon;

public interface ExtendableTextComponent {
  void addExtension(Extension extension);

  interface Extension {
    Icon getIcon(boolean hovered);

    default boolean isIconBeforeText() {
      return false;
    }
  }
}
