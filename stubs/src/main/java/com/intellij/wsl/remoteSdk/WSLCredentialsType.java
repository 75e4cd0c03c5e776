// Stand-in for the IDE host's WSLCredentialsType: credentials naming a WSL distribution.
package com.intellij.wsl.remoteSdk;

import com.intellij.remote.CredentialsType;

public final class WSLCredentialsType extends CredentialsType<WSLCredentialsHolder> {
  private static final WSLCredentialsType INSTANCE = new WSLCredentialsType();

  private WSLCredentialsType() {
    super("WSL", "wsl");
  }

  public static WSLCredentialsType getInstance() {
    return INSTANCE;
  }

  @Override
  public WSLCredentialsHolder createCredentials() {
    return new WSLCredentialsHolder();
  }
}
