/*
 * Registers the behave run configuration kind with the IDE, supplying its bundle name and
 * description, an icon, a fixed ID, and one factory that creates its configurations.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.jetbrains.python.gherkin.PyBDDBundle;

import icons.PythonGherkinIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PyBehaveRunConfigurationType implements ConfigurationType {

  /**
   * Saved configurations are looked up by this ID, so changing it orphans existing ones.
   */
  private static final String ID = "PyBehaveRunConfigurationType";

  public String getDisplayName() {
    return PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.behave.name");
  }

  public String getConfigurationTypeDescription() {
    return PyBDDBundle.message("com.jetbrains.python.gherkin.configuration.behave.description");
  }

  public Icon getIcon() {
    return PythonGherkinIcons.Behave;
  }

  @NotNull
  public String getId() {
    return ID;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // Builds a new one-element factory array on each call, passing this type to the factory.
    return new ConfigurationFactory[]{new PyBehaveConfigurationFactory(this)};
  }
}
