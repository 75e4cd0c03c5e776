/*
 * Makes Behave run configuration templates that belong to the configuration type this factory was
 * constructed with.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the Behave run configuration for the type it was constructed with.
 */
class PyBehaveConfigurationFactory extends ConfigurationFactory {

  PyBehaveConfigurationFactory(@NotNull ConfigurationType type) {
    super(type);
  }

  @NotNull
  @Override
  public RunConfiguration createTemplateConfiguration(final Project project) {
    // Each call returns a new configuration linked to this factory.
    return new PyBehaveRunConfiguration(project, this);
  }
}
