// Stand-in for the host Python plug-in's PyPackageManagerProvider: the package manager for an SDK of its kind.
package com.jetbrains.python.packaging;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.Sdk;

public interface PyPackageManagerProvider {
  ExtensionPointName<PyPackageManagerProvider> EP_NAME = ExtensionPointName.create("Pythonid.packageManagerProvider");

  PyPackageManager tryCreateForSdk(Sdk sdk);
}
