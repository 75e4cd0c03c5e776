// Stand-in for the host Python plug-in's PyPackageUtil: package management of an SDK (on for a local one).
package com.jetbrains.python.packaging;

import com.intellij.openapi.projectRoots.Sdk;

public class PyPackageUtil {
  public static boolean packageManagementEnabled(Sdk sdk) {
    return sdk != null;
  }

  /** The SDK's packages as its interpreter lists them now (no dialog here). */
  public static java.util.List<PyPackage> refreshAndGetPackagesModally(Sdk sdk) {
    return PyPackageManager.getInstance(sdk).refreshAndGetPackages(true);
  }

  public static PyPackage findPackage(java.util.List<PyPackage> packages, String name) {
    if (packages == null) return null;
    for (PyPackage pkg : packages) {
      if (pkg.getName().equalsIgnoreCase(name)) return pkg;
    }
    return null;
  }
}
