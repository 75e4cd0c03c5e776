// Stand-in for the host Python plug-in's PyRemoteSdkAdditionalData: remote SDK data with the sudo flag.
package com.jetbrains.python.remote;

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

  public PyRemoteSdkCredentials getRemoteSdkCredentials(boolean allowSynchronousInteraction) {
    return null;
  }
}
