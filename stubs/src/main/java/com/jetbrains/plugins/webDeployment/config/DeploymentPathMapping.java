// Stand-in for the web-deployment plug-in's DeploymentPathMapping: a local folder and where it is deployed.
package com.jetbrains.plugins.webDeployment.config;

public class DeploymentPathMapping {
  private String myLocalPath;
  private String myDeployPath;

  public DeploymentPathMapping() {
  }

  public DeploymentPathMapping(String localPath, String deployPath) {
    myLocalPath = localPath;
    myDeployPath = deployPath;
  }

  public String getLocalPath() { return myLocalPath; }
  public void setLocalPath(String path) { myLocalPath = path; }
  public String getDeployPath() { return myDeployPath; }
  public void setDeployPath(String path) { myDeployPath = path; }
}
