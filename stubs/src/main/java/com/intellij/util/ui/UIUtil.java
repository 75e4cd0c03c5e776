// Stand-in for the IDE host's UIUtil: only what this plug-in calls.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;
import java.awt.Color;

public final class UIUtil {
  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  /**
   * Fixed white here, as is the list background; the host's follow the current theme.
   */
  public static Color getEditorPaneBackground() {
    return Color.WHITE;
  }

  public static Color getListBackground() {
    return Color.WHITE;
  }

  /**
   * Always false here, even under a dark theme.
   */
  public static boolean isUnderDarcula() {
    return false;
  }

  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      javax.swing.SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  /** Enables or disables the component and, when asked, everything inside it. */
  public static void setEnabled(java.awt.Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively && component instanceof java.awt.Container container) {
      for (java.awt.Component child : container.getComponents()) setEnabled(child, enabled, true);
    }
  }

  /**
   * A blank image here, not the host's warning icon.
   */
  public static javax.swing.Icon getBalloonWarningIcon() {
    return new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
  }
}
