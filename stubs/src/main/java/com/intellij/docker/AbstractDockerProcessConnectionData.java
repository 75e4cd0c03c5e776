// Stand-in for the Docker plug-in's AbstractDockerProcessConnectionData: an SDK's interpreter and helpers paths and
// the Docker server its credentials name.
package com.intellij.docker;

import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;

public abstract class AbstractDockerProcessConnectionData {
  private final RemoteSdkAdditionalData<?> myCommonCredentials;

  protected AbstractDockerProcessConnectionData(RemoteSdkAdditionalData<?> commonCredentials) {
    myCommonCredentials = commonCredentials;
  }

  protected abstract String getDockerAccountName();

  public String getInterpreterPath() {
    return myCommonCredentials.getInterpreterPath();
  }

  public String getHelpersPath() {
    return myCommonCredentials.getHelpersPath();
  }

  public RemoteServer<DockerCloudConfiguration> getRemoteServer() throws RemoteSdkException {
    RemoteServer<DockerCloudConfiguration> server =
      RemoteServersManager.getInstance().findByName(getDockerAccountName(), DockerCloudType.getInstance());
    if (server == null) throw new RemoteSdkException("Docker account '" + getDockerAccountName() + "' not found");
    return server;
  }

  public DockerCloudConfiguration getAccount() throws RemoteSdkException {
    return getRemoteServer().getConfiguration();
  }
}
