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

  public static boolean isPythonSdk(Sdk sdk) {
    return sdk != null && sdk.getSdkType() instanceof PythonSdkType;
  }

  /** The module's Python SDK: the project SDK in the stand-in. */
  public static Sdk findPythonSdk(com.intellij.openapi.module.Module module) {
    return module == null ? null : com.intellij.openapi.roots.ProjectRootManager.getInstance(module.getProject()).getProjectSdk();
  }
}
