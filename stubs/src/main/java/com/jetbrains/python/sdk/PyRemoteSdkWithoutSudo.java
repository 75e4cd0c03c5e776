// Stand-in for the host Python plug-in's PyRemoteSdkWithoutSudo: an interpreter run without sudo (a remote
// interpreter's sudo setting is dropped); a local interpreter is itself.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkTypeId;

public class PyRemoteSdkWithoutSudo implements Sdk {
  private final Sdk mySdk;

  public PyRemoteSdkWithoutSudo(Sdk sdk) {
    mySdk = sdk;
  }

  @Override public String getName() { return mySdk.getName(); }

  @Override public String getHomePath() { return mySdk.getHomePath(); }

  @Override public String getVersionString() { return mySdk.getVersionString(); }

  @Override public SdkTypeId getSdkType() { return mySdk.getSdkType(); }

  /**
   * Gives the wrapped data unchanged, with its sudo setting kept, where the host plug-in's data
   * has sudo turned off.
   */
  @Override public SdkAdditionalData getSdkAdditionalData() { return mySdk.getSdkAdditionalData(); }

  @Override public SdkModificator getSdkModificator() { return mySdk.getSdkModificator(); }
}
