// Stand-in for the host Python plug-in's PyRunConfigurationFactory: makes Python run configurations. The stand-in
// has no run manager; the configurations made are kept here.
package com.jetbrains.python.run;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PyRunConfigurationFactory {
  private static final PyRunConfigurationFactory INSTANCE = new PyRunConfigurationFactoryEx();
  private final List<PythonRunConfiguration> myConfigurations = new CopyOnWriteArrayList<>();
  final List<RunConfiguration> myCreated = new CopyOnWriteArrayList<>();

  public static PyRunConfigurationFactory getInstance() {
    return INSTANCE;
  }

  /**
   * The select flag is ignored in this stub, while the plug-in's factory makes the new
   * configuration the selected one when it is true.
   */
  public PythonRunConfigurationParams createPythonScriptRunConfiguration(Module module, String scriptFilePath, boolean select) {
    PythonRunConfiguration configuration = new PythonRunConfiguration(module.getProject(), new File(scriptFilePath).getName());
    configuration.setScriptName(scriptFilePath);
    myConfigurations.add(configuration);
    return configuration;
  }

  public RunnerAndConfigurationSettings createRunConfiguration(Module module, ConfigurationFactory factory) {
    RunConfiguration configuration = factory.createTemplateConfiguration(module.getProject());
    myCreated.add(configuration);
    return () -> configuration;
  }

  public List<PythonRunConfiguration> getConfigurations() {
    return myConfigurations;
  }
}
