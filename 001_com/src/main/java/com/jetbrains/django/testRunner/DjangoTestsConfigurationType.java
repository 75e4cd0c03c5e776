/*
 * Registers the Django tests run configuration type, giving it an id, display name, icon, tag and
 * help topic, and acts as its own factory that creates DjangoTestsRunConfiguration templates. It
 * is offered in PyCharm unconditionally and elsewhere only when the project has a Django facet,
 * and it stays available and editable during dumb mode.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.SimpleConfigurationType;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.PlatformUtils;
import com.jetbrains.django.DjangoIcons;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.PythonProBundle;

import org.jetbrains.annotations.NotNull;

public final class DjangoTestsConfigurationType extends SimpleConfigurationType {

  public DjangoTestsConfigurationType() {
    // The first argument is the type id. The same bundle message serves as both display name and
    // description, and the icon is loaded lazily on first use.
    super("DjangoTestsConfigurationType", PythonProBundle.message("python.django.tests"),
          PythonProBundle.message("python.django.tests"),
          NotNullLazyValue.createValue(() -> DjangoIcons.DjangoTests));
  }

  @Override
  @NotNull
  public String getTag() {
    return "djangoTest";
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.DjangoTestsConfigurationType";
  }

  @Override
  public boolean isApplicable(@NotNull Project project) {
    // Outside PyCharm, the type shows up only if at least one module in the project carries a
    // Django facet.
    if (PlatformUtils.isPyCharm())
      return true;
    return ProjectFacetManager.getInstance(project).hasFacets(DjangoFacetType.ID);
  }

  @Override
  @NotNull
  public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
    return new DjangoTestsRunConfiguration(project, this);
  }

  @Override
  public boolean isDumbAware() {
    return true;
  }

  @Override
  public boolean isEditableInDumbMode() {
    return true;
  }
}
