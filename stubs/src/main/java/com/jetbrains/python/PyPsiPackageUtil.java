// Stand-in for the host Python plug-in's PyPsiPackageUtil.
package com.jetbrains.python;

import com.jetbrains.python.packaging.PyPackage;

import java.util.List;

public final class PyPsiPackageUtil {
  private PyPsiPackageUtil() {
  }

  public static PyPackage findPackage(List<? extends PyPackage> packages, String name) {
    for (PyPackage pkg : packages) {
      if (name.equalsIgnoreCase(pkg.getName())) return pkg;
    }
    return null;
  }
}
