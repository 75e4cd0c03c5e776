// Stand-in for the IDE host's WslPath: a Windows UNC path (\\wsl$\<distribution>\...) split into its distribution and
// Linux path.
package com.intellij.execution.wsl;

public class WslPath {
  private final WSLDistribution myDistribution;
  private final String myLinuxPath;

  private WslPath(WSLDistribution distribution, String linuxPath) {
    myDistribution = distribution;
    myLinuxPath = linuxPath;
  }

  public WSLDistribution getDistribution() { return myDistribution; }
  public String getLinuxPath() { return myLinuxPath; }

  public static WslPath parseWindowsUncPath(String path) {
    String p = path.replace('/', '\\');
    for (String prefix : new String[]{"\\\\wsl$\\", "\\\\wsl.localhost\\"}) {
      if (!p.toLowerCase().startsWith(prefix)) continue;
      String rest = p.substring(prefix.length());
      int slash = rest.indexOf('\\');
      String id = slash < 0 ? rest : rest.substring(0, slash);
      if (id.isEmpty()) return null;
      String linux = slash < 0 ? "/" : rest.substring(slash).replace('\\', '/');
      return new WslPath(new WSLDistribution(id), linux);
    }
    return null;
  }
}
