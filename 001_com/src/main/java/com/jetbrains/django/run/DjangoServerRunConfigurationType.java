/*
 * Describes the Django server run configuration type to the platform, giving its display name,
 * description, icon, help topic and identifier. It hands out a single factory, created on first
 * use.
 */
package com.jetbrains.django.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.jetbrains.django.DjangoIcons;
import com.jetbrains.django.ui.DjangoBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class DjangoServerRunConfigurationType implements ConfigurationType {
  private DjangoServerRunConfigurationFactory myFactory;

  public static DjangoServerRunConfigurationType getInstance() {
    // Looks up the instance the platform registered instead of building a new one.
    return ConfigurationTypeUtil.findConfigurationType(DjangoServerRunConfigurationType.class);
  }

  @NotNull
  public String getDisplayName() {
    return DjangoBundle.message("django.server.display.name");
  }

  public String getConfigurationTypeDescription() {
    return DjangoBundle.message("django.server.config.description");
  }

  public Icon getIcon() {
    return DjangoIcons.Django;
  }

  @Override
  @NotNull
  public String getId() {
    return "Python.DjangoServer";
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{getDjangoFactory()};
  }

  public String getHelpTopic() {
    return "reference.dialogs.rundebug.Python.DjangoServer";
  }

  public boolean isDumbAware() {
    return true;
  }

  /**
   * Created on the first call and then kept, so getConfigurationFactories returns the same factory
   * each time even though it builds a new array.
   */
  public DjangoServerRunConfigurationFactory getDjangoFactory() {
    if (myFactory == null) {
      myFactory = new DjangoServerRunConfigurationFactory(this);
    }
    return myFactory;
  }
}
