// Stand-in for the host Python plug-in's PyRemoteSdkAdditionalData: remote SDK data with the sudo flag.
package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import java.util.function.Consumer;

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

  public void produceRemoteSdkCredentials(Project project, boolean allowSynchronousInteraction, Consumer<PyRemoteSdkCredentials> consumer) {
    consumer.accept(getRemoteSdkCredentials(project, allowSynchronousInteraction));
  }
}
