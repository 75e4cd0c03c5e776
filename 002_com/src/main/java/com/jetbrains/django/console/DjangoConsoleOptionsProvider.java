/*
 * Registers the Django console as a console options page, offered only when some module has the
 * Django facet; the settings it edits are the same object that DjangoConsoleOptions persists and
 * the runner factory reads.
 */
package com.jetbrains.django.console;

import com.intellij.openapi.project.Project;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.console.PyConsoleOptionsProvider;

public class DjangoConsoleOptionsProvider implements PyConsoleOptionsProvider {
  @Override
  public boolean isApplicableTo(Project project) {
    return DjangoFacet.isPresentInAnyModule(project);
  }

  @Override
  public String getName() {
    return DjangoBundle.message("django.console");
  }

  @Override
  public String getHelpTopic() {
    return "reference.project.settings.console.django";
  }

  @Override
  public PyConsoleOptions.PyConsoleSettings getSettings(Project project) {
    return DjangoConsoleOptions.getInstance(project).getState();
  }
}
