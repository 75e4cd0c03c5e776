// Stand-in for the host Python plug-in's PythonSdkType: the Python SDK kind.
package com.jetbrains.python.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.psi.PsiElement;

public class PythonSdkType implements SdkTypeId {
  private static final PythonSdkType INSTANCE = new PythonSdkType();

  public static PythonSdkType getInstance() {
    return INSTANCE;
  }

  @Override
  public String getName() {
    return "Python SDK";
  }

  public static Sdk findPythonSdk(PsiElement element) {
    return findPythonSdk(ModuleUtilCore.findModuleForPsiElement(element));
  }

  public static Sdk findPythonSdk(Module module) {
    Sdk sdk = module == null ? null : ModuleRootManager.getInstance(module).getSdk();
    return sdk != null && sdk.getSdkType() instanceof PythonSdkType ? sdk : null;
  }

  public static boolean isRemote(Sdk sdk) {
    return sdk != null && sdk.getSdkAdditionalData() instanceof com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
  }

  /** The SDK with that interpreter path: a local interpreter is its own SDK. */
  public static Sdk findSdkByPath(String path) {
    // Builds a fresh SDK named after the path instead of looking it up among the registered Python
    // SDKs as the plug-in does, so two calls give distinct objects.
    return path == null ? null : new com.intellij.openapi.projectRoots.impl.ProjectJdkImpl(path, INSTANCE, path, null);
  }

  public static boolean isRunAsRootViaSudo(com.intellij.openapi.projectRoots.Sdk sdk) {
    return sdk.getSdkAdditionalData() instanceof com.jetbrains.python.remote.PyRemoteSdkAdditionalData data && data.isRunAsRootViaSudo();
  }
}
