/*
 * Registers the "Django tests" run configuration type with one factory, which creates
 * DjangoTestsRunConfiguration templates and is offered in PyCharm or in projects with a Django
 * facet.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.PlatformUtils;
import com.jetbrains.django.facet.DjangoFacetType;

import icons.PythonUltimateIcons;

import org.jetbrains.annotations.NotNull;

public class DjangoTestsConfigurationType extends ConfigurationTypeBase {
  public DjangoTestsConfigurationType() {
    super("DjangoTestsConfigurationType", "Django tests", "Django tests", PythonUltimateIcons.Django.DjangoTests);
    // This is the only factory added, which is why getDjangoTestsFactory can read it at index 0.
    addFactory(new DjangoTestsConfigurationFactory(this));
  }

  public static DjangoTestsConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(DjangoTestsConfigurationType.class);
  }

  public ConfigurationFactory getDjangoTestsFactory() {
    // Depends on the constructor having added exactly one factory; adding another before it would
    // change what index 0 returns.
    return getConfigurationFactories()[0];
  }

  private static class DjangoTestsConfigurationFactory extends ConfigurationFactory {
    protected DjangoTestsConfigurationFactory(@NotNull ConfigurationType type) {
      super(type);
    }

    @Override
    public boolean isApplicable(@NotNull Project project) {
      // In PyCharm the factory is offered for every project; elsewhere, only when some module of
      // the project has the Django facet.
      return PlatformUtils.isPyCharm() || ProjectFacetManager.getInstance(project).hasFacets(DjangoFacetType.ID);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new DjangoTestsRunConfiguration(project, this);
    }
  }
}
