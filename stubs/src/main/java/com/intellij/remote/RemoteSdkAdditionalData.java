// Stand-in for the IDE host's RemoteSdkAdditionalData: interpreter, helpers and credentials of a remote SDK.
package com.intellij.remote;

import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.util.PathMappingSettings;

public interface RemoteSdkAdditionalData<T> extends SdkAdditionalData, RemoteSdkProperties {
  String getInterpreterPath();

  void setInterpreterPath(String path);

  String getHelpersPath();

  void setHelpersPath(String path);

  RemoteConnectionCredentialsWrapper connectionCredentials();

  CredentialsType<?> getRemoteConnectionType();

  PathMappingSettings getPathMappings();

  void setPathMappings(PathMappingSettings mappings);

  @SuppressWarnings({"rawtypes", "unchecked"})
  default void switchOnConnectionType(com.intellij.remote.ext.CredentialsCase... cases) {
    connectionCredentials().switchType(cases);
  }

  <C> void setCredentials(com.intellij.openapi.util.Key<C> key, C credentials);
}
