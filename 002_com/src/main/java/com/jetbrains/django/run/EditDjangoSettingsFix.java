/*
 * A runnable that opens the project's settings dialog at the page named Django.
 */
package com.jetbrains.django.run;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

/**
 * Shows Django settings dialog.
 */
public class EditDjangoSettingsFix implements Runnable {
  private final Project myProject;

  /**
   * @param project current project.
   */
  public EditDjangoSettingsFix(Project project) {
    myProject = project;
  }

  @Override
  public void run() {
    // The page is chosen by its display name, so this string must match that name exactly.
    ShowSettingsUtil.getInstance().showSettingsDialog(myProject, "Django");
  }
}
