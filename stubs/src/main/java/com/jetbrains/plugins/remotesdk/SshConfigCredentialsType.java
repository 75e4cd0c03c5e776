// Stand-in for the remote-SDK plug-in's SshConfigCredentialsType: credentials naming a saved SSH config.
package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.CredentialsType;

public final class SshConfigCredentialsType extends CredentialsType<SshConfigCredentialsType.Holder> {
  private static final SshConfigCredentialsType INSTANCE = new SshConfigCredentialsType();

  private SshConfigCredentialsType() {
    super("SSH", "ssh-config");
  }

  public static SshConfigCredentialsType getInstance() {
    return INSTANCE;
  }

  @Override
  public Holder createCredentials() {
    return new Holder();
  }

  /** The id of the saved SSH config. */
  public static class Holder extends com.intellij.remote.SshConfigCredentialsHolder {
  }
}
