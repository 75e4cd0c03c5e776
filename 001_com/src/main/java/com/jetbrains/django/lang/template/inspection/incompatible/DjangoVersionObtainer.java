package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.sdk.PythonSdkUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks actual Django version against a requirement
 */
class DjangoVersionObtainer {
  /**
   * @param element element to determine module context. Pass element from current file.
   * @return true if project packages match expected version or false otherwise. null if unknown.
   */
  @Nullable
  Boolean getIsDjangoVersionOrMore(@NotNull final PyRequirement expectedVersion, @NotNull final PsiElement element) {
    // The module, its Python SDK and the SDK's package list are each needed; missing any of them
    // means the version is unknown.
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return null;
    }
    final Sdk sdk = PythonSdkUtil.findPythonSdk(module);
    if (sdk == null) {
      return null;
    }
    final List<PyPackage> packages = PyPackageManager.getInstance(sdk).getPackages();
    if (packages == null) {
      return null;
    }
    // A requirement match against the installed packages means the version is met; no match gives
    // false, not null.
    return expectedVersion.match(packages) != null;
  }
}
