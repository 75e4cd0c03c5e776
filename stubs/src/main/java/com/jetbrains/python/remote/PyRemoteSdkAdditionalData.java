// Stand-in for the host Python plug-in's PyRemoteSdkAdditionalData: remote SDK data with the sudo flag.
package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;

public class PyRemoteSdkAdditionalData extends PyRemoteSdkAdditionalDataBase {
  private boolean myRunAsRootViaSudo;

  public PyRemoteSdkAdditionalData(String interpreterPath) {
    this(interpreterPath, false);
  }

  public PyRemoteSdkAdditionalData(String interpreterPath, boolean runAsRootViaSudo) {
    super(interpreterPath);
    myRunAsRootViaSudo = runAsRootViaSudo;
  }

  public boolean isRunAsRootViaSudo() {
    return myRunAsRootViaSudo;
  }

  public void setRunAsRootViaSudo(boolean value) {
    myRunAsRootViaSudo = value;
  }

  /** SSH credentials of the interpreter's machine (a Vagrant machine's from VagrantSupport), with its paths. */
  public PyRemoteSdkCredentials getRemoteSdkCredentials(Project project, boolean allowSynchronousInteraction) {
    PyRemoteSdkCredentialsHolder result = new PyRemoteSdkCredentialsHolder();
    Object credentials = connectionCredentials().getCredentials();
    if (credentials instanceof VagrantBasedCredentialsHolder vagrant && VagrantSupport.getInstance() != null) {
      credentials = VagrantSupport.getInstance().getCredentials(vagrant.getVagrantFolder(), vagrant.getMachineName());
    }
    if (credentials instanceof RemoteCredentials remote) result.copyFrom(remote);
    result.setInterpreterPath(getInterpreterPath());
    result.setHelpersPath(getHelpersPath());
    return result;
  }

  public PyRemoteSdkCredentials getRemoteSdkCredentials(boolean allowSynchronousInteraction) {
    return getRemoteSdkCredentials(null, allowSynchronousInteraction);
  }

  public void produceRemoteSdkCredentials(com.intellij.util.Consumer<? super PyRemoteSdkCredentials> consumer) {
    consumer.consume(getRemoteSdkCredentials(null, false));
  }

  /** A copy of this data: the same paths, credentials and sudo flag. */
  public PyRemoteSdkAdditionalData copy() {
    PyRemoteSdkAdditionalData copy = new PyRemoteSdkAdditionalData(getInterpreterPath(), myRunAsRootViaSudo);
    copy.setHelpersPath(getHelpersPath());
    copy.setPathMappings(getPathMappings());
    CredentialsType type = getRemoteConnectionType();
    if (type != null) copy.setCredentials(type.getCredentialsKey(), connectionCredentials().getCredentials());
    return copy;
  }
}
