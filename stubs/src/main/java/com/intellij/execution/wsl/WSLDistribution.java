// Stand-in for the IDE host's WSLDistribution: a WSL distribution, with the mapping between its Linux paths and the
// Windows paths of its files (drives under /mnt, the rest under \\wsl$\<id>).
package com.intellij.execution.wsl;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import java.nio.file.Path;

public class WSLDistribution {
  private final String myMsId;

  public WSLDistribution(String msId) {
    myMsId = msId;
  }

  public String getMsId() { return myMsId; }
  public String getPresentableName() { return myMsId; }

  /** The distribution's root as a Windows UNC path. */
  public Path getUncRootPath() {
    return Path.of("\\\\wsl$\\" + myMsId);
  }

  /** C:\a\b becomes /mnt/c/a/b; null when the path is no Windows drive path. */
  public String getWslPath(String windowsPath) {
    if (windowsPath.length() < 2 || windowsPath.charAt(1) != ':' || !Character.isLetter(windowsPath.charAt(0))) return null;
    return "/mnt/" + Character.toLowerCase(windowsPath.charAt(0)) + windowsPath.substring(2).replace('\\', '/');
  }

  /** /mnt/c/a/b becomes C:\a\b, any other path lies under the distribution's UNC root. */
  public String getWindowsPath(String linuxPath) {
    if (linuxPath.matches("/mnt/[a-z](/.*)?")) {
      return Character.toUpperCase(linuxPath.charAt(5)) + ":" + (linuxPath.length() > 6 ? linuxPath.substring(6) : "\\").replace('/', '\\');
    }
    return "\\\\wsl$\\" + myMsId + linuxPath.replace('/', '\\');
  }

  /**
   * Returns the command as is; the IDE rewrites it to run inside the distribution.
   */
  public GeneralCommandLine patchCommandLine(GeneralCommandLine commandLine, Project project, WSLCommandLineOptions options) {
    return commandLine;
  }

  public ProcessHandler patchProcessHandler(GeneralCommandLine commandLine, ProcessHandler processHandler) {
    return processHandler;
  }

  @Override public boolean equals(Object o) { return o instanceof WSLDistribution d && d.myMsId.equals(myMsId); }
  @Override public int hashCode() { return myMsId.hashCode(); }
}
