// Stand-in for the host Python plug-in's PythonPackageManager: an SDK's installed packages, as its interpreter lists
// them.
package com.jetbrains.python.packaging.management;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.common.PythonPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-asks PyPackageManager on each listing; the plug-in's manager returns its cached list, filled
 * by a reload.
 */
public class PythonPackageManager {
  private final Sdk mySdk;

  private PythonPackageManager(Sdk sdk) {
    mySdk = sdk;
  }

  public static PythonPackageManager forSdk(Project project, Sdk sdk) {
    return new PythonPackageManager(sdk);
  }

  public List<PythonPackage> getInstalledPackages() {
    List<PythonPackage> result = new ArrayList<>();
    List<PyPackage> packages = PyPackageManager.getInstance(mySdk).refreshAndGetPackages(false);
    if (packages != null) for (PyPackage p : packages) result.add(new PythonPackage(p.getName(), p.getVersion()));
    return result;
  }
}
