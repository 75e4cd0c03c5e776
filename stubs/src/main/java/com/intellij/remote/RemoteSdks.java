// Stand-in for the IDE host's RemoteSdks: is an SDK's remote data of a given credentials type.
package com.intellij.remote;

import com.intellij.openapi.projectRoots.Sdk;

public final class RemoteSdks {
  private RemoteSdks() {
  }

  public static boolean isBasedOnCredentialsType(Sdk sdk, CredentialsType<?> type) {
    return sdk.getSdkAdditionalData() instanceof RemoteSdkAdditionalData<?> data && data.getRemoteConnectionType() == type;
  }
}
