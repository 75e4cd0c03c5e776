// Stand-in for the web-deployment plug-in's RemoteCredentialsVerifiableHolder: SSH credentials being entered.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.remote.RemoteCredentialsHolder;

public class RemoteCredentialsVerifiableHolder extends RemoteCredentialsHolder {
  /** Whether the password is to be kept in the password store (not kept here). */
  public void setStorePassword(boolean storePassword) {
  }

  public void setStorePassphrase(boolean storePassphrase) {
  }
}
