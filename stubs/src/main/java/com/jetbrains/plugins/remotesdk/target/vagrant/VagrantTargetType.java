// Stand-in for the remote-SDK plug-in's VagrantTargetType: the Vagrant target type.
package com.jetbrains.plugins.remotesdk.target.vagrant;

import com.intellij.execution.target.TargetEnvironmentType;

public class VagrantTargetType extends TargetEnvironmentType<VagrantEnvironmentConfiguration> {
  public VagrantTargetType() {
    super(VagrantEnvironmentConfiguration.TYPE_ID);
  }
}
