package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Synchroniser of SSH interpreters: the project is deployed to the interpreter's machine through a project-level
 * deployment server made from the SDK's credentials, rooted at the server root of the chosen folder.
 */
public class PySshProjectSynchronizer extends PyDeploymentBasedProjectSynchronizer {
  public PySshProjectSynchronizer(@NotNull final Sdk sdk) {
    super(sdk);
  }

  PySshProjectSynchronizer(@NotNull final Sdk sdk, @NotNull final String serverId, @NotNull final String serverName) {
    super(sdk, serverId, serverName);
  }

  /** The deployment server to deploy through; null with the reason in {@code error[0]} when there is none. */
  @Nullable
  protected WebServerConfig findOrCreateServer(@NotNull final Module module, @NotNull final String[] error) {
    try {
      // Each call makes a new server from the SDK's credentials and adds it to the project's
      // deployment servers; nothing is looked up first.
      final WebServerConfig server = PyDeploymentUtil.createWebConfig(getCredentials(), myServerId, myServerName);
      GroupedServersConfigManager.getInstance(module.getProject()).addServer(server);
      return server;
    }
    catch (ExecutionException | InterruptedException e) {
      error[0] = e.getMessage();
      return null;
    }
  }

  /**
   * Returns null on success, otherwise the text to show as the error.
   */
  @Override
  @Nullable
  protected String configureDeployment(@NotNull final Module module,
                                       @NotNull final PySshProjectSynchronizerHelpers.MyServerRootAndFolder pathOnSever,
                                       @NotNull final PathMappingSettings.PathMapping mapping) {
    // A one-element array carries the reason out of findOrCreateServer; it is read only when the
    // server is null.
    final String[] error = new String[1];
    final WebServerConfig server = findOrCreateServer(module, error);
    if (server == null) {
      return error[0];
    }
    // The root is set first, so the server is complete when the deployment is configured with the
    // folder under it.
    server.getFileTransferConfig().setRootFolder(pathOnSever.getServerRoot());
    PyDeploymentUtil.configureDeploymentForProject(module.getProject(), server, mapping, pathOnSever.getFolder());
    return null;
  }
}
