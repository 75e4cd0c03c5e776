/*
 * Builds a synchroniser that deploys through a deployment server the SDK's credentials already
 * name, rather than creating one. newInstance reads the SDK's connection credentials and yields an
 * instance only for web-deployment credentials that carry a server id. The findOrCreateServer
 * override only looks that id up among the project's servers and adds nothing. The inherited
 * configureDeployment then sets the root folder and the path mapping on the server it finds.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Synchroniser of interpreters on a deployment server: the project is deployed through that server itself.
 */
public final class PyWebDeploymentProjectSynchronizer extends PySshProjectSynchronizer {
  /**
   * Private, so every instance comes from newInstance after the credentials have been checked.
   */
  private PyWebDeploymentProjectSynchronizer(@NotNull final Sdk sdk, @NotNull final String serverId, @NotNull final String serverName) {
    super(sdk, serverId, serverName);
  }

  /** The synchroniser of the SDK's deployment server; null when the SDK names none. */
  @Nullable
  public static PyWebDeploymentProjectSynchronizer newInstance(@NotNull final Sdk sdk) {
    // The cast expects remote SDK data; other additional data throws here.
    final Object credentials = ((PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData()).connectionCredentials().getCredentials();
    // SSH or Vagrant credentials, or web-deployment credentials without a server id, give null.
    if (!(credentials instanceof WebDeploymentCredentialsHolder holder) || holder.getWebServerConfigId() == null) {
      return null;
    }
    // The name only labels the server in messages; for example, id "srv-1" with no name is shown
    // as "srv-1".
    final String name = holder.getWebServerConfigName() == null ? holder.getWebServerConfigId() : holder.getWebServerConfigName();
    return new PyWebDeploymentProjectSynchronizer(sdk, holder.getWebServerConfigId(), name);
  }

  @Override
  @Nullable
  protected WebServerConfig findOrCreateServer(@NotNull final Module module, @NotNull final String[] error) {
    // The lookup uses the id alone, among the servers of the module's project.
    final WebServerConfig server = GroupedServersConfigManager.getInstance(module.getProject()).findServer(myServerId);
    if (server == null) {
      // configureDeployment in the parent class returns this text as its result when the server is
      // null.
      error[0] = "Deployment server '" + myServerName + "' is not found";
    }
    return server;
  }
}
