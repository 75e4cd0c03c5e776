// Stand-in for the host Python plug-in's CredentialsTypeExChecker: asks what Python supports on a remote SDK's
// credentials type; a local SDK has none, so the check is false.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.remote.PyCredentialsContribution;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;

public abstract class CredentialsTypeExChecker {
  protected abstract boolean checkLanguageContribution(PyCredentialsContribution languageContribution);

  public boolean check(Sdk sdk) {
    // Passes null where the host plug-in passes the contribution of the SDK's credentials type.
    return sdk != null && sdk.getSdkAdditionalData() instanceof PyRemoteSdkAdditionalDataBase && checkLanguageContribution(null);
  }
}
