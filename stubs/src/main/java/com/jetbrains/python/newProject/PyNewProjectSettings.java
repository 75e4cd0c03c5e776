// Stand-in for the host Python plug-in's PyNewProjectSettings: what the New Project dialog collects for a generator.
package com.jetbrains.python.newProject;

public class PyNewProjectSettings {
  private com.intellij.openapi.projectRoots.Sdk mySdk;
  private boolean myInstallFramework;

  /** Whether New Project installs the framework into the SDK. */
  public boolean installFramework() {
    return myInstallFramework;
  }

  public void setInstallFramework(boolean installFramework) {
    myInstallFramework = installFramework;
  }

  public com.intellij.openapi.projectRoots.Sdk getSdk() {
    return mySdk;
  }

  public void setSdk(com.intellij.openapi.projectRoots.Sdk sdk) {
    mySdk = sdk;
  }
}
