/*
 * Builds the deployment server for an interpreter on a saved SSH configuration. The configuration
 * is found by the id in the interpreter's credentials. A project-level server with the inherited
 * id and name is then registered, with its file transfers set to go over that configuration.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.SshConfigCredentialsHolder;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Synchroniser of interpreters on a saved SSH configuration: as for SSH interpreters, but the deployment server
 * transfers files over that SSH configuration.
 */
public class PySshConfigProjectSynchronizer extends PySshProjectSynchronizer {
  public PySshConfigProjectSynchronizer(@NotNull final Sdk sdk) {
    super(sdk);
  }

  @Override
  @Nullable
  protected WebServerConfig findOrCreateServer(@NotNull final Module module, @NotNull final String[] error) {
    final Object credentials = myAdditionalData.connectionCredentials().getCredentials();
    // Credentials of any other holder type give no id, which ends in the same not-found error as
    // an id with no matching configuration.
    final String configId = credentials instanceof SshConfigCredentialsHolder holder ? holder.getSshConfigId() : null;
    final var sshConfig = configId == null ? null : SshConfigManager.getInstance(module.getProject()).findConfigById(configId);
    if (sshConfig == null) {
      // Failure is reported through the first slot of the caller's array, with null as the return
      // value.
      error[0] = "The interpreter's SSH configuration is not found";
      return null;
    }
    final WebServerConfig server = new WebServerConfig(myServerId);
    server.setName(myServerName);
    server.setIsProjectLevel(true);
    server.getFileTransferConfig().setSshConfig(sshConfig);
    GroupedServersConfigManager.getInstance(module.getProject()).addServer(server);
    return server;
  }
}
