// Stand-in for the host Python plug-in's PyRemoteSdkAdditionalDataBase: the data every remote Python SDK keeps.
package com.jetbrains.python.remote;

import com.intellij.openapi.util.Key;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.PathMappingSettings;

public abstract class PyRemoteSdkAdditionalDataBase implements RemoteSdkAdditionalData<PyRemoteSdkCredentials> {
  private final RemoteConnectionCredentialsWrapper myWrapper = new RemoteConnectionCredentialsWrapper();
  private String myInterpreterPath;
  private String myHelpersPath;
  private PathMappingSettings myPathMappings = new PathMappingSettings();

  protected PyRemoteSdkAdditionalDataBase(String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  @Override public String getInterpreterPath() { return myInterpreterPath; }
  @Override public void setInterpreterPath(String path) { myInterpreterPath = path; }
  @Override public String getHelpersPath() { return myHelpersPath; }
  @Override public void setHelpersPath(String path) { myHelpersPath = path; }
  @Override public RemoteConnectionCredentialsWrapper connectionCredentials() { return myWrapper; }
  @Override public CredentialsType<?> getRemoteConnectionType() { return myWrapper.getRemoteConnectionType(); }
  @Override public PathMappingSettings getPathMappings() { return myPathMappings; }
  @Override public void setPathMappings(PathMappingSettings mappings) { myPathMappings = mappings; }
  @Override public <C> void setCredentials(Key<C> key, C credentials) { myWrapper.setCredentials(key, credentials); }
}
