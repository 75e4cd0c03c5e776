/*
 * Creates Django server run configurations for a project and decides in which projects they are
 * offered.
 */
package com.jetbrains.django.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.PlatformUtils;
import com.jetbrains.django.DjangoIcons;
import com.jetbrains.django.facet.DjangoFacetType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoServerRunConfigurationFactory extends ConfigurationFactory {

  public DjangoServerRunConfigurationFactory(@NotNull ConfigurationType type) {
    super(type);
  }

  @Override
  @NotNull
  public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
    return new DjangoServerRunConfiguration(project, this);
  }

  /**
   * Offered in every project when running in PyCharm; in other IDEs only when the project has at
   * least one Django facet.
   */
  @Override
  public boolean isApplicable(@NotNull Project project) {
    return PlatformUtils.isPyCharm() || ProjectFacetManager.getInstance(project).hasFacets(DjangoFacetType.ID);
  }

  @Override
  public Icon getIcon() {
    return DjangoIcons.Django;
  }

  @Override
  @NotNull
  public String getId() {
    // Identifier of this factory, separate from the type identifier "Python.DjangoServer".
    return "Django server";
  }

  /**
   * Returning true lets the configuration be edited while indexes are still being built.
   */
  @Override
  public boolean isEditableInDumbMode() {
    return true;
  }
}
