// Stand-in for the host Python plug-in's PyRunConfigurationFactoryEx: also makes run configurations of a given type
// for a module (kept with the others; the stand-in has no run manager).
package com.jetbrains.python.run;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PyRunConfigurationFactoryEx extends PyRunConfigurationFactory {
  private final List<RunConfiguration> myCreated = new CopyOnWriteArrayList<>();

  /** A configuration from the type's first factory. */
  public RunnerAndConfigurationSettings createRunConfiguration(Module module, ConfigurationType type) {
    RunConfiguration configuration = type.getConfigurationFactories()[0].createTemplateConfiguration(module.getProject());
    myCreated.add(configuration);
    return () -> configuration;
  }

  public List<RunConfiguration> getCreatedConfigurations() {
    return myCreated;
  }
}
