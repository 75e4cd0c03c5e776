// Stand-in for the IDE host's ConfigurationTypeUtil: the registered configuration type of a class.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

public final class ConfigurationTypeUtil {
  private ConfigurationTypeUtil() {
  }

  public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
    for (ConfigurationType type : new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList()) {
      if (configurationTypeClass.isInstance(type)) return configurationTypeClass.cast(type);
    }
    throw new IllegalArgumentException("not registered: " + configurationTypeClass.getName());
  }
}
