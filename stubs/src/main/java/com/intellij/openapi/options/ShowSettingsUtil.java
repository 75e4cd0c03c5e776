// Stand-in for the IDE host's ShowSettingsUtil: opens a settings page (printed here).
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  /**
   * Prints only; the IDE opens Settings.
   */
  public void showSettingsDialog(Project project, Class<?> configurableClass) {
    System.out.println("settings: " + configurableClass.getSimpleName());
  }

  public void showSettingsDialog(Project project, String nameToSelect) {
    System.out.println("settings: " + nameToSelect);
  }
}
