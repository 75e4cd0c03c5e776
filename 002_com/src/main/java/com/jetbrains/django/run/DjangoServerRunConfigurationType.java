/*
 * Registers the Django server run configuration type with its id, display text and icon. It
 * exposes one factory, created lazily on first request and reused after that. getInstance looks up
 * the instance the platform registered rather than building a new one.
 */
package com.jetbrains.django.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoServerRunConfigurationType implements ConfigurationType {
  private DjangoServerRunConfigurationFactory myFactory;

  public static DjangoServerRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(DjangoServerRunConfigurationType.class);
  }

  public String getDisplayName() {
    return "Django server";
  }

  public String getConfigurationTypeDescription() {
    return "Django server";
  }

  public Icon getIcon() {
    return PythonUltimateIcons.Django.Django;
  }

  @NotNull
  public String getId() {
    // This string identifies the type, so it must stay stable and must not collide with other run
    // configuration types' ids.
    return "Python.DjangoServer";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{getDjangoFactory()};
  }


  public DjangoServerRunConfigurationFactory getDjangoFactory() {
    // After the first call, every call returns the same factory object, so
    // getConfigurationFactories always hands out that one instance.
    if (myFactory == null) {
      myFactory = new DjangoServerRunConfigurationFactory(this);
    }
    return myFactory;
  }
}
