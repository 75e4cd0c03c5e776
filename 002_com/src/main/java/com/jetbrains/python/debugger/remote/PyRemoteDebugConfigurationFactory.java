/*
 * Creates the template from which new Python debug server configurations are made, named "Python
 * Debug Server" and given default values. The factory's display name comes from the Python
 * resource bundle, and its icon is the platform's remote run configuration icon.
 */
package com.jetbrains.python.debugger.remote;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.PyBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PyRemoteDebugConfigurationFactory extends ConfigurationFactory {

  public PyRemoteDebugConfigurationFactory(@NotNull final ConfigurationType type) {
    super(type);
  }

  @Override
  @NotNull
  public RunConfiguration createTemplateConfiguration(final Project project) {
    // Each call returns a new configuration, so templates for different projects share no mapping
    // settings.
    final PyRemoteDebugConfiguration config = new PyRemoteDebugConfiguration(project, this, "Python Debug Server");
    initDefaultArgs(project, config);
    return config;
  }

  private static void initDefaultArgs(final Project project, final PyRemoteDebugConfiguration config) {
    // Port 0 lies inside the 0 to 65535 range that checkConfiguration accepts, so a fresh template
    // validates.
    config.setPort(0);
    Module[] modules = Module.EMPTY_ARRAY;
    if (modules.length == 1) {
      for (final VirtualFile root : ModuleRootManager.getInstance(modules[0]).getSourceRoots()) {
        config.getMappingSettings().addMapping(root.getPath(), "");
      }
    }
    // Set explicitly, although the configuration field already defaults to true.
    config.setSuspendAfterConnect(true);
  }


  @Override
  public String getName() {
    return PyBundle.message("run.configuration.remote.debug.name");
  }

  @Override
  public Icon getIcon() {
    return AllIcons.RunConfigurations.Remote;
  }

}
