/*
 * Factory for App Engine server run configurations. Under PyCharm it applies to every project;
 * elsewhere it applies only to projects that have at least one App Engine facet.
 */
package com.jetbrains.appengine.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.PlatformUtils;
import com.jetbrains.appengine.facet.AppEngineFacetType;

import org.jetbrains.annotations.NotNull;

public class AppEngineServerRunConfigurationFactory extends ConfigurationFactory {
  public AppEngineServerRunConfigurationFactory(@NotNull ConfigurationType type) {
    super(type);
  }

  public boolean isApplicable(@NotNull Project project) {
    if (PlatformUtils.isPyCharm()) {
      return true;
    }
    else {
      final ProjectFacetManager facetManager = ProjectFacetManager.getInstance(project);
      // Outside PyCharm the factory is offered only when the project already has an App Engine
      // facet.
      return facetManager.hasFacets(AppEngineFacetType.ID);
    }
  }

  @Override
  @NotNull
  public RunConfiguration createTemplateConfiguration(Project project) {
    // Each template is a new configuration tied to this factory, starting with the default host
    // and no port.
    return new AppEngineServerRunConfiguration(project, this);
  }
}
