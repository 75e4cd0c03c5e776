// Stand-in for the remote-SDK plug-in's VagrantEnvironmentConfiguration: a Vagrant machine as a target.
package com.jetbrains.plugins.remotesdk.target.vagrant;


public class VagrantEnvironmentConfiguration extends com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfigurationBase {
  public static final String TYPE_ID = "vagrant";
  private String myVagrantFolder = "";
  private String myMachineName = "";

  public VagrantEnvironmentConfiguration() {
    super(TYPE_ID);
  }

  public com.intellij.execution.target.TargetPlatform getGuestMachinePlatform() {
    return com.intellij.execution.target.TargetPlatform.LINUX;
  }

  @Override
  public VagrantEnvironmentRequest createEnvironmentRequest(com.intellij.openapi.project.Project project) {
    return new VagrantEnvironmentRequest(this, new com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest(
      project, this, getGuestMachinePlatform()));
  }

  /** The machine's SSH credentials, as VagrantSupport tells them. */
  @Override
  public com.intellij.remote.RemoteCredentials findRemoteCredentials(com.intellij.openapi.project.Project project) {
    com.intellij.remote.VagrantSupport support = com.intellij.remote.VagrantSupport.getInstance();
    return support == null ? null : support.getCredentials(myVagrantFolder, myMachineName);
  }

  public String getVagrantFolder() { return myVagrantFolder; }
  public void setVagrantFolder(String folder) { myVagrantFolder = folder; }
  public String getMachineName() { return myMachineName; }
  public void setMachineName(String name) { myMachineName = name; }
}
