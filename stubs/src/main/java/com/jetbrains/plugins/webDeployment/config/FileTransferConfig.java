// Stand-in for the web-deployment plug-in's FileTransferConfig: how files reach a server (here: SFTP over an SSH config).
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.ssh.config.unified.SshConfig;

public class FileTransferConfig {
  public enum Origin { Default, Custom }

  private SshConfig mySshConfig;
  private String myRootFolder = "";

  public SshConfig getSshConfig() { return mySshConfig; }
  public void setSshConfig(SshConfig config) { mySshConfig = config; }
  public String getHost() { return mySshConfig == null ? null : mySshConfig.getHost(); }
  public String getRootFolder() { return myRootFolder; }
  public void setRootFolder(String folder) { myRootFolder = folder; }
}
