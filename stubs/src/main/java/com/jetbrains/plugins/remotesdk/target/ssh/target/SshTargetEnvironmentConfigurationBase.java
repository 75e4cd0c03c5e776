// Stand-in for the remote-SDK plug-in's SshTargetEnvironmentConfigurationBase: a target reached over SSH.
package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.ssh.config.unified.SshConfig;

public abstract class SshTargetEnvironmentConfigurationBase extends TargetEnvironmentConfiguration {
  private SshConfig mySshConfig;

  protected SshTargetEnvironmentConfigurationBase(String typeId) {
    super(typeId);
  }

  public SshConfig findSshConfig(Project project) {
    return mySshConfig;
  }

  /** The SSH credentials of the target, or null when it has no SSH config. */
  public com.intellij.remote.RemoteCredentials findRemoteCredentials(Project project) {
    SshConfig config = findSshConfig(project);
    if (config == null) return null;
    com.intellij.remote.RemoteCredentialsHolder credentials = new com.intellij.remote.RemoteCredentialsHolder();
    config.copyToCredentials(credentials);
    return credentials;
  }

  public void setSshConfig(SshConfig config) {
    mySshConfig = config;
  }
}
