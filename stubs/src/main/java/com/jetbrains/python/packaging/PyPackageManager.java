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

  public static PyPackageManager getInstance(Sdk sdk) {
    return new PyPackageManager(sdk) {
    };
  }

  /** The installed packages (the stand-in lists none). */
  public java.util.List<PyPackage> getPackages() {
    return java.util.Collections.emptyList();
  }
}
