// Stand-in for the IDE host's WslTargetType: the WSL run target type.
package com.intellij.execution.wsl.target;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentType;

public class WslTargetType extends TargetEnvironmentType<TargetEnvironmentConfiguration> {
  public WslTargetType() {
    super("wsl");
  }
}
