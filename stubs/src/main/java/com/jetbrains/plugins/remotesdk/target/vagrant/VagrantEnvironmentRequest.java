// Stand-in for the remote-SDK plug-in's VagrantEnvironmentRequest: a run on a Vagrant machine, over SSH.
package com.jetbrains.plugins.remotesdk.target.vagrant;

import com.intellij.execution.target.TargetEnvironmentRequest;
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest;

public class VagrantEnvironmentRequest implements TargetEnvironmentRequest {
  private final VagrantEnvironmentConfiguration myConfiguration;
  private final SshRemoteEnvironmentRequest mySshRequest;
  private boolean myForcedPtyAllocation;

  public VagrantEnvironmentRequest(VagrantEnvironmentConfiguration configuration, SshRemoteEnvironmentRequest sshRequest) {
    myConfiguration = configuration;
    mySshRequest = sshRequest;
  }

  @Override
  public VagrantEnvironmentConfiguration getConfiguration() {
    return myConfiguration;
  }

  public SshRemoteEnvironmentRequest getSshRequest() {
    return mySshRequest;
  }

  public boolean isForcedPtyAllocation() { return myForcedPtyAllocation; }
  public void setForcedPtyAllocation(boolean value) { myForcedPtyAllocation = value; }
}
