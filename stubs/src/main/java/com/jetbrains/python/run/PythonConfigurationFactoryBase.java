// Stand-in for the host Python plug-in's PythonConfigurationFactoryBase: the factory of a Python run configuration
// type.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;

public abstract class PythonConfigurationFactoryBase extends ConfigurationFactory {
  protected PythonConfigurationFactoryBase(ConfigurationType type) {
    super(type);
  }
}
