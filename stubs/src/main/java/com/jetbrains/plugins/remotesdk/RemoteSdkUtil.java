// Stand-in for the remote-SDK plug-in's RemoteSdkUtil: connection checks and helpers set-up of remote SDKs. No SSH
// connection is made by the stand-in: the helpers path stays as the credentials give it.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.ui.RemoteSdkUpdatedCallback;

public final class RemoteSdkUtil {
  private RemoteSdkUtil() {
  }

  public static void testConnectionAndCreateHelpersPath(Project project, RemoteSdkCredentials credentials, String title,
                                                        RemoteSdkUpdatedCallback callback) {
    callback.updated();
  }

  public static boolean isSshOrVagrantCredentialType(CredentialsType<?> type) {
    return type == SshCredentialsType.getInstance() || type == VagrantCredentialsType.getInstance() ||
           type == WebDeploymentCredentialsType.getInstance() || type == SshConfigCredentialsType.getInstance();
  }
}
