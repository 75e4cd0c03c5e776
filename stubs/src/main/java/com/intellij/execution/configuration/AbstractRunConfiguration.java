// Stand-in for the IDE host's AbstractRunConfiguration: a module-based run configuration with environment variables.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.configurations.ConfigurationFactory;

public abstract class AbstractRunConfiguration extends ModuleBasedConfiguration<RunConfigurationModule> {
  protected AbstractRunConfiguration(String name, RunConfigurationModule module, ConfigurationFactory factory) {
    super(name, module, factory);
  }
}
