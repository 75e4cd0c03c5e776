// Stand-in for the IDE host's WslTargetEnvironmentConfiguration: a WSL distribution as a run target.
package com.intellij.execution.wsl.target;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.project.Project;

public class WslTargetEnvironmentConfiguration extends TargetEnvironmentConfiguration {
  private final WSLDistribution myDistribution;

  public WslTargetEnvironmentConfiguration(WSLDistribution distribution) {
    super("wsl");
    myDistribution = distribution;
  }

  public WSLDistribution getDistribution() {
    return myDistribution;
  }

  /**
   * Null here; the IDE returns a request for this WSL target.
   */
  @Override
  public TargetEnvironmentRequest createEnvironmentRequest(Project project) {
    return null;
  }
}
