/*
 * Creates Django server run configurations for a configuration type; it is offered only in PyCharm
 * or in projects that have a Django facet.
 */
package com.jetbrains.django.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.PlatformUtils;
import com.jetbrains.django.facet.DjangoFacetType;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoServerRunConfigurationFactory extends ConfigurationFactory {
  public DjangoServerRunConfigurationFactory(@NotNull final ConfigurationType type) {
    super(type);
  }

  @NotNull
  @Override
  public RunConfiguration createTemplateConfiguration(Project project) {
    // A new configuration is built on every call, holding the project and this factory.
    return new DjangoServerRunConfiguration(project, this);
  }

  public boolean isApplicable(@NotNull Project project) {
    // In PyCharm this is always true; in other IDEs the project needs at least one Django facet.
    return PlatformUtils.isPyCharm() || ProjectFacetManager.getInstance(project).hasFacets(DjangoFacetType.ID);
  }

  @Override
  public String getName() {
    return "Django server";
  }

  public Icon getIcon() {
    return PythonUltimateIcons.Django.Django;
  }
}
