// Stand-in for the host Python plug-in's PythonSdkUtil: the registered Python SDKs.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import java.util.ArrayList;
import java.util.List;

public final class PythonSdkUtil {
  private PythonSdkUtil() {
  }

  public static List<Sdk> getAllSdks() {
    List<Sdk> result = new ArrayList<>();
    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) if (sdk.getSdkType() instanceof PythonSdkType) result.add(sdk);
    return result;
  }

  /** The stand-in's interpreters are all local. */
  public static boolean isRemote(Sdk sdk) {
    return false;
  }

  public static boolean isPythonSdk(Sdk sdk) {
    return sdk != null && sdk.getSdkType() instanceof PythonSdkType;
  }

  /** The interpreter of the element's module, else the project's. */
  public static Sdk findPythonSdk(com.intellij.psi.PsiElement element) {
    com.intellij.openapi.module.Module module = com.intellij.openapi.module.ModuleUtilCore.findModuleForPsiElement(element);
    return module != null ? com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getSdk()
                          : com.intellij.openapi.roots.ProjectRootManager.getInstance(element.getProject()).getProjectSdk();
  }

  /** The executable of that name next to the interpreter (in its folder or bin/Scripts), or null. */
  public static String getExecutablePath(String homeDirectory, String name) {
    java.io.File home = new java.io.File(homeDirectory);
    java.io.File folder = home.isDirectory() ? home : home.getParentFile();
    for (String candidate : new String[]{name, "bin/" + name, "Scripts/" + name}) {
      java.io.File file = new java.io.File(folder, candidate);
      if (file.isFile()) return file.getPath();
    }
    return null;
  }

  public static Sdk findSdkByPath(String path) {
    for (Sdk sdk : getAllSdks()) {
      if (path != null && path.equals(sdk.getHomePath())) return sdk;
    }
    return null;
  }

  /** The module's Python SDK: the project SDK in the stand-in. */
  public static Sdk findPythonSdk(com.intellij.openapi.module.Module module) {
    // The SDK is not checked to be a Python SDK, unlike in the host plug-in.
    return module == null ? null : com.intellij.openapi.roots.ProjectRootManager.getInstance(module.getProject()).getProjectSdk();
  }
}
