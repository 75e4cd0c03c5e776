// Stand-in for the IDE host's WSLCommandLineOptions: how a command runs in a WSL distribution.
package com.intellij.execution.wsl;

public class WSLCommandLineOptions {
  private boolean mySudo;
  private String myRemoteWorkingDirectory;

  public boolean getSudo() { return mySudo; }
  public void setSudo(boolean sudo) { mySudo = sudo; }
  public String getRemoteWorkingDirectory() { return myRemoteWorkingDirectory; }
  public void setRemoteWorkingDirectory(String directory) { myRemoteWorkingDirectory = directory; }
}
