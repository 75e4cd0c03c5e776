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

  /**
   * A new manager on each call; the host keeps one per SDK.
   */
  public static PyPackageManager getInstance(Sdk sdk) {
    return new PyPackageManager(sdk) {
    };
  }

  /** The installed distributions, as the SDK's interpreter lists them (importlib.metadata); null if it can't run. */
  public java.util.List<PyPackage> refreshAndGetPackages(boolean alwaysRefresh) {
    // Failure gives null here; the host throws ExecutionException.
    if (mySdk == null || mySdk.getHomePath() == null) return null;
    try {
      Process process = new ProcessBuilder(mySdk.getHomePath(), "-c",
        "import importlib.metadata as m\nfor d in m.distributions(): print(d.metadata['Name'], d.version)").start();
      java.util.List<PyPackage> packages = new java.util.ArrayList<>();
      for (String line : new String(process.getInputStream().readAllBytes()).split("\n")) {
        String[] parts = line.trim().split(" ");
        if (parts.length == 2) packages.add(new PyPackage(parts[0], parts[1]));
      }
      return process.waitFor() == 0 ? packages : null;
    }
    catch (java.io.IOException e) {
      return null;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }

  /** Installing is not stood in for (no package index here): the install is printed and nothing is run. */
  public void install(String requirementString) throws com.intellij.execution.ExecutionException {
    System.out.println("install " + requirementString + " into " + (mySdk == null ? "no interpreter" : mySdk.getHomePath())
                       + " (recorded, not run)");
  }

  /** Uninstalling is not stood in for. */
  public void uninstall(java.util.List<PyPackage> packages) {
  }

  /** The installed packages as the SDK's interpreter lists them; none when it can't run. */
  public java.util.List<PyPackage> getPackages() {
    java.util.List<PyPackage> packages = refreshAndGetPackages(false);
    return packages == null ? java.util.Collections.emptyList() : packages;
  }
}
