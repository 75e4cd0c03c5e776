/*
 * Quick fix for a run configuration problem: it opens the project's settings dialog at the page
 * whose name is the Django facet display name from the bundle.
 */
package com.jetbrains.django.run;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.options.ConfigurationQuickFix;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.ui.DjangoBundle;

import org.jetbrains.annotations.NotNull;

public class EditDjangoSettingsFix implements ConfigurationQuickFix {
  private final Project myProject;

  public EditDjangoSettingsFix(Project project) {
    myProject = project;
  }

  @Override
  public void applyFix(@NotNull DataContext dataContext) {
    ShowSettingsUtil.getInstance().showSettingsDialog(myProject, DjangoBundle.message("configurable.DjangoFacet.display.name"));
  }
}
