// Stand-in for the host Python plug-in's PyRunConfigurationFactoryEx: the run configurations made for modules (kept;
// the stand-in has no run manager). A configuration type of one factory (SimpleConfigurationType) is that factory.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.RunConfiguration;

import java.util.List;

public class PyRunConfigurationFactoryEx extends PyRunConfigurationFactory {
  public List<RunConfiguration> getCreatedConfigurations() {
    return myCreated;
  }
}
