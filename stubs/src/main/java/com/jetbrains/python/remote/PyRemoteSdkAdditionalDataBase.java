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

  /** The connection type, the machine and the interpreter path. */
  @Override
  public String getSdkId() {
    Object credentials = myWrapper.getCredentials();
    String machine = credentials instanceof com.intellij.remote.RemoteCredentials remote
                     ? remote.getUserName() + "@" + remote.getHost() + ":" + remote.getPort() : String.valueOf(credentials);
    CredentialsType<?> type = getRemoteConnectionType();
    return (type == null ? "" : type.getName()) + "://" + machine + myInterpreterPath;
  }

  public Object getRemoteSdkDataKey() {
    return myWrapper.getCredentials();
  }

  /** The SSH credentials of the interpreter's machine, with its paths. */
  public PyRemoteSdkCredentials getRemoteSdkCredentials(com.intellij.openapi.project.Project project, boolean allowSynchronousInteraction) {
    PyRemoteSdkCredentialsHolder result = new PyRemoteSdkCredentialsHolder();
    if (myWrapper.getCredentials() instanceof com.intellij.remote.RemoteCredentials remote) result.copyFrom(remote);
    result.setInterpreterPath(myInterpreterPath);
    result.setHelpersPath(myHelpersPath);
    return result;
  }

  public PyRemoteSdkCredentials getRemoteSdkCredentials(boolean allowSynchronousInteraction) {
    return getRemoteSdkCredentials(null, allowSynchronousInteraction);
  }

  public void produceRemoteSdkCredentials(com.intellij.openapi.project.Project project, boolean allowSynchronousInteraction,
                                          com.intellij.util.Consumer<? super PyRemoteSdkCredentials> consumer) {
    consumer.consume(getRemoteSdkCredentials(project, allowSynchronousInteraction));
  }
}
