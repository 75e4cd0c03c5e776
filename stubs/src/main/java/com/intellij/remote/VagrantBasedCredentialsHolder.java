// Stand-in for the IDE host's VagrantBasedCredentialsHolder: the Vagrant folder and machine of an interpreter.
package com.intellij.remote;

public class VagrantBasedCredentialsHolder {
  private String myVagrantFolder = "";
  private String myMachineName = "";

  public VagrantBasedCredentialsHolder() {
  }

  public VagrantBasedCredentialsHolder(String folder, String machineName) {
    myVagrantFolder = folder;
    myMachineName = machineName;
  }

  public String getVagrantFolder() { return myVagrantFolder; }
  public void setVagrantFolder(String folder) { myVagrantFolder = folder; }
  public String getMachineName() { return myMachineName; }
  public void setMachineName(String name) { myMachineName = name; }
}
