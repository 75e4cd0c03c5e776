// Stand-in for the IDE host's UiUtils: only what this plug-in calls.
package com.intellij.openapi.ui;

import javax.swing.text.JTextComponent;

public final class UiUtils {
  private UiUtils() {
  }

  /** The hint an empty text field shows (kept as the field's tool tip here). */
  public static void setEmptyState(JTextComponent component, String emptyText) {
    component.setToolTipText(emptyText.isEmpty() ? null : emptyText);
  }
}
