// Stand-in for the IDE host's WSLCredentialsHolder: the WSL distribution a remote SDK runs in.
package com.intellij.wsl.remoteSdk;

import com.intellij.execution.wsl.WSLDistribution;

public class WSLCredentialsHolder {
  private WSLDistribution myDistribution;

  public WSLDistribution getDistribution() { return myDistribution; }
  public void setDistribution(WSLDistribution distribution) { myDistribution = distribution; }
}
