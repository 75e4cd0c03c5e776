// Stand-in for the IDE host's HintUtil: only the error colour.
package com.intellij.codeInsight.hint;

import java.awt.Color;

public final class HintUtil {
  /**
   * This stub gives a fixed colour; the host's follows the theme.
   */
  public static Color getErrorColor() {
    return new Color(255, 220, 220);
  }
}
