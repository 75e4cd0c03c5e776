/*
 * Reports whether the Python SDK of an element's module has a package that satisfies a given
 * requirement, walking from element to module to SDK to installed packages.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DjangoVersionObtainer {
  /**
   * The result has three values. It is null when the module, its Python SDK or the package list
   * cannot be found, so callers can tell unknown from false. Otherwise it is true if the
   * requirement matches any installed package, and false if it matches none.
   */
  @Nullable
  Boolean getIsDjangoVersionOrMore(@NotNull final PyRequirement expectedVersion, @NotNull final PsiElement element) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return null;
    }
    final Sdk sdk = PythonSdkType.findPythonSdk(module);
    if (sdk == null) {
      return null;
    }
    final List<PyPackage> packages = PyPackageManager.getInstance(sdk).getPackages();
    if (packages == null) {
      return null;
    }
    return expectedVersion.match(packages) != null;
  }
}
