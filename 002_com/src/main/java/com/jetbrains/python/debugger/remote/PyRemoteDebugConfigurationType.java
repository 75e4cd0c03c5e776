package com.jetbrains.python.debugger.remote;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.icons.AllIcons;
import com.jetbrains.python.PyBundle;
import javax.swing.Icon;

/**
 * The "Python Debug Server" run configuration type: the IDE listens on a port and the remote script connects to it
 * with {@code pydevd.settrace(...)}.
 */
public class PyRemoteDebugConfigurationType implements ConfigurationType {
  /**
   * One factory is made once with this type and returned on every call.
   */
  private final ConfigurationFactory myFactory = new PyRemoteDebugConfigurationFactory(this);

  @Override
  public String getDisplayName() {
    return PyBundle.message("run.configuration.remote.debug.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    // The description is the same localized text as the display name.
    return getDisplayName();
  }

  @Override
  public Icon getIcon() {
    return AllIcons.RunConfigurations.Remote;
  }

  @Override
  public String getId() {
    // Stored configurations refer to their type by this id, so it must not change.
    return "PyRemoteDebugConfigurationType";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
