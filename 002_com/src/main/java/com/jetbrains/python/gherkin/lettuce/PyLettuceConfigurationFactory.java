/*
 * Creates run configurations for the lettuce run configuration type. The factory is bound to the
 * type passed to its constructor, and each template it builds is a new PyLettuceRunConfiguration
 * that refers back to this factory.
 */
package com.jetbrains.python.gherkin.lettuce;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

class PyLettuceConfigurationFactory extends ConfigurationFactory {

  PyLettuceConfigurationFactory(@NotNull ConfigurationType type) {
    super(type);
  }

  @NotNull
  @Override
  public RunConfiguration createTemplateConfiguration(final Project project) {
    return new PyLettuceRunConfiguration(project, this);
  }
}
