/*
 * Registers the "Pyramid server" run configuration type with a single factory. The factory creates
 * PyramidRunConfiguration templates, and new run configurations are created from those templates.
 * getInstance looks up the registered type, so callers reach the same factory that the type list
 * reports.
 */
package com.jetbrains.pyramid.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.run.PythonConfigurationFactoryBase;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PyramidRunConfigurationType implements ConfigurationType {
  /**
   * There is one factory per type instance. getConfigurationFactories returns a new array each
   * time, but it always holds this same factory.
   */
  public final PyramidRunConfigurationFactory PYRAMID_FACTORY = new PyramidRunConfigurationFactory(this);

  public static PyramidRunConfigurationType getInstance() {
    // Looking up the registered instance, rather than constructing a new one, keeps
    // PYRAMID_FACTORY the same object everywhere.
    return ConfigurationTypeUtil.findConfigurationType(PyramidRunConfigurationType.class);
  }

  @Override
  public String getDisplayName() {
    return "Pyramid server";
  }

  @Override
  public String getConfigurationTypeDescription() {
    return "Pyramid server";
  }

  @Override
  public Icon getIcon() {
    return PythonUltimateIcons.Pyramid.Pyramid_logo;
  }

  @NotNull
  @Override
  public String getId() {
    // This ID identifies the type in saved run configurations, so changing it breaks the link to
    // existing ones.
    return "Python.PyramidServer";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{PYRAMID_FACTORY};
  }

  public static class PyramidRunConfigurationFactory extends PythonConfigurationFactoryBase {

    public PyramidRunConfigurationFactory(@NotNull ConfigurationType configurationType) {
      super(configurationType);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      // Every template gets this factory, so configurations made from it report the Pyramid type.
      return new PyramidRunConfiguration(project, this);
    }

    @Override
    public String getName() {
      return "Pyramid server";
    }
  }
}
