/*
 * Registers the App Engine server run configuration type with the IDE, giving its localized name
 * and description, icon, fixed identifier and one factory. getInstance looks up the instance the
 * platform registered instead of building a new one. getConfigurationFactories wraps the lazily
 * created factory, so repeated calls on one type instance return the same factory.
 */
package com.jetbrains.appengine.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.jetbrains.appengine.ui.AppEngineBundle;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class AppEngineServerRunConfigurationType implements ConfigurationType {

  private AppEngineServerRunConfigurationFactory myConfigurationFactory;

  public static AppEngineServerRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(AppEngineServerRunConfigurationType.class);
  }

  public String getDisplayName() {
    return AppEngineBundle.message("app-engine-server");
  }

  public String getConfigurationTypeDescription() {
    return AppEngineBundle.message("app-engine-server-desc");
  }

  public Icon getIcon() {
    return PythonUltimateIcons.Appengine.AppEngine;
  }

  @NotNull
  public String getId() {
    return "Python.AppEngineServer";
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{getConfigurationFactory()};
  }

  /**
   * The factory is built on first use and kept in the field, so later calls return that same
   * object, and so does getConfigurationFactories.
   */
  public AppEngineServerRunConfigurationFactory getConfigurationFactory() {
    if (myConfigurationFactory == null) {
      myConfigurationFactory = new AppEngineServerRunConfigurationFactory(this);
    }
    return myConfigurationFactory;
  }
}
