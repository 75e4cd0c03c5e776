// Stand-in for the IDE host's ConfigurationTypeUtil: the registered run configuration type of a class.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

public final class ConfigurationTypeUtil {
  private ConfigurationTypeUtil() {
  }

  public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
    return configurationTypeClass.cast(ExtensionPointName.<ConfigurationType>create("com.intellij.configurationType")
                                         .findExtension(configurationTypeClass));
  }
}
