// Stand-in for the remote-SDK plug-in's VagrantCredentialsType: credentials of a Vagrant folder and machine.
package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.VagrantBasedCredentialsHolder;

public final class VagrantCredentialsType extends CredentialsType<VagrantBasedCredentialsHolder> {
  private static final VagrantCredentialsType INSTANCE = new VagrantCredentialsType();

  private VagrantCredentialsType() {
    super("Vagrant", "vagrant");
  }

  public static VagrantCredentialsType getInstance() {
    return INSTANCE;
  }

  @Override
  public VagrantBasedCredentialsHolder createCredentials() {
    return new VagrantBasedCredentialsHolder();
  }
}
