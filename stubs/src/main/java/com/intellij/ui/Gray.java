// Stand-in for the IDE host's Gray: shades of gray.
package com.intellij.ui;

import java.awt.Color;

public final class Gray {
  public static final Color _168 = new Color(168, 168, 168);
}
