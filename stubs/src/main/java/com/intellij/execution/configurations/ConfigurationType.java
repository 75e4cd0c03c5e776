// Stand-in for the IDE host's ConfigurationType: a kind of run configuration and its factories.
package com.intellij.execution.configurations;

import javax.swing.Icon;

public interface ConfigurationType {
  String getDisplayName();

  String getConfigurationTypeDescription();

  Icon getIcon();

  String getId();

  ConfigurationFactory[] getConfigurationFactories();

  default boolean isDumbAware() {
    return false;
  }
}
