/*
 * Registers lettuce as a run configuration type under a fixed id. Its display name and description
 * come from the BDD message bundle, and its icon comes from the Gherkin icon set.
 */
package com.jetbrains.python.gherkin.lettuce;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.jetbrains.python.gherkin.PyBDDBundle;

import icons.PythonGherkinIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PyLettuceRunConfigurationType implements ConfigurationType {
  private static final String ID = "PyLettuceRunConfigurationType";

  @Override
  public String getDisplayName() {
    return PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.lettuce.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.lettuce.description");
  }

  @Override
  public Icon getIcon() {
    return PythonGherkinIcons.Lettuce;
  }

  @NotNull
  public String getId() {
    return ID;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // A new factory is built on every call, and it is always bound to this type.
    return new ConfigurationFactory[]{new PyLettuceConfigurationFactory(this)};
  }
}
