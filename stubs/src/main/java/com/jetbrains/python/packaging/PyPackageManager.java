// Stand-in for the host Python plug-in's PyPackageManager: installs and lists an SDK's packages.
package com.jetbrains.python.packaging;

import com.intellij.openapi.projectRoots.Sdk;

public abstract class PyPackageManager {
  private final Sdk mySdk;

  protected PyPackageManager(Sdk sdk) {
    mySdk = sdk;
  }

  public Sdk getSdk() {
    return mySdk;
  }
}
