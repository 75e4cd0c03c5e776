// Stand-in for the remote-SDK plug-in's SshCredentialsType: credentials of SSH credentials (host, port, user).
package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;

public final class SshCredentialsType extends CredentialsType<RemoteCredentialsHolder> {
  private static final SshCredentialsType INSTANCE = new SshCredentialsType();

  private SshCredentialsType() {
    super("SSH", "sftp");
  }

  public static SshCredentialsType getInstance() {
    return INSTANCE;
  }

  @Override
  public RemoteCredentialsHolder createCredentials() {
    return new RemoteCredentialsHolder();
  }
}
