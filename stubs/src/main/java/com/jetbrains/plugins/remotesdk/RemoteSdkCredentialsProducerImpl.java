// Stand-in for the remote SDK plug-in's RemoteSdkCredentialsProducerImpl: the credentials of a saved SSH configuration.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;

public final class RemoteSdkCredentialsProducerImpl {
  private RemoteSdkCredentialsProducerImpl() {
  }

  /** The credentials of the SSH configuration of that name, or null. */
  public static RemoteCredentials getCredentialsBySshConfigName(Project project, String name) {
    for (SshConfig config : SshConfigManager.getInstance(project).getConfigs()) {
      if (config.getName().equals(name)) return config.copyToCredentials();
    }
    return null;
  }
}
