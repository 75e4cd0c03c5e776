// Stand-in for the remote-SDK plug-in's SshRemoteEnvironmentRequest: a run over SSH, with PTY and sudo choices.
package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;

public class SshRemoteEnvironmentRequest implements TargetEnvironmentRequest {
  private final SshTargetEnvironmentConfigurationBase myConfiguration;
  private boolean myRunAsSudoViaRoot;
  private boolean myForcedPtyAllocation;

  public SshRemoteEnvironmentRequest(Project project, SshTargetEnvironmentConfigurationBase configuration, TargetPlatform platform) {
    myConfiguration = configuration;
  }

  @Override
  public SshTargetEnvironmentConfigurationBase getConfiguration() {
    return myConfiguration;
  }

  public boolean getRunAsSudoViaRoot() { return myRunAsSudoViaRoot; }
  public boolean isRunAsSudoViaRoot() { return myRunAsSudoViaRoot; }
  public void setRunAsSudoViaRoot(boolean value) { myRunAsSudoViaRoot = value; }
  public boolean isForcedPtyAllocation() { return myForcedPtyAllocation; }
  public void setForcedPtyAllocation(boolean value) { myForcedPtyAllocation = value; }
}
