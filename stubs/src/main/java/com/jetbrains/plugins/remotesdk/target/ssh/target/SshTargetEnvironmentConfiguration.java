// Stand-in for the remote-SDK plug-in's SshTargetEnvironmentConfiguration: an SSH config as a target.
package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.execution.target.TargetPlatform;
import com.intellij.openapi.project.Project;

public class SshTargetEnvironmentConfiguration extends SshTargetEnvironmentConfigurationBase {
  public SshTargetEnvironmentConfiguration() {
    super(SshTargetType.TYPE_ID);
  }

  @Override
  public SshRemoteEnvironmentRequest createEnvironmentRequest(Project project) {
    return new SshRemoteEnvironmentRequest(project, this, TargetPlatform.LINUX);
  }
}
