// Stand-in for the host Python plug-in's PythonSdkType: the Python SDK kind.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.SdkTypeId;

public class PythonSdkType implements SdkTypeId {
  private static final PythonSdkType INSTANCE = new PythonSdkType();

  public static PythonSdkType getInstance() {
    return INSTANCE;
  }

  @Override
  public String getName() {
    return "Python SDK";
  }
}
