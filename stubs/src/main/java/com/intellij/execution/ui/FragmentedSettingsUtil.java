// Stand-in for the IDE host's FragmentedSettingsUtil: only what this plug-in calls.
package com.intellij.execution.ui;

import javax.swing.JTextField;

public final class FragmentedSettingsUtil {
  private FragmentedSettingsUtil() {
  }

  public static void setupPlaceholderVisibility(JTextField field) {
  }
}
