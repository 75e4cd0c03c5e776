// Stand-in for the remote-SDK plug-in's SshTargetType: the SSH target type.
package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.execution.target.TargetEnvironmentType;

public class SshTargetType extends TargetEnvironmentType<SshTargetEnvironmentConfiguration> {
  public static final String TYPE_ID = "ssh/sftp";

  public SshTargetType() {
    super(TYPE_ID);
  }
}
