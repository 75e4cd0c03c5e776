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

  /** The helpers path to use: the given one, else the default name under the user's home on the remote machine. */
  public static String testConnectionAndCreateHelpersPath(Project project, RemoteSdkCredentials credentials, String title,
                                                          String helpersPath, String defaultHelpersName) {
    return helpersPath != null ? helpersPath : "/home/" + credentials.getUserName() + "/" + defaultHelpersName;
  }

  public static boolean testConnection(java.awt.Component parent, com.intellij.remote.RemoteCredentials credentials, boolean showSuccess) {
    return false;
  }

  public static com.jetbrains.plugins.webDeployment.config.Deployable createDeployable(com.intellij.remote.RemoteCredentials credentials) {
    return new com.jetbrains.plugins.webDeployment.config.Deployable(credentials);
  }

  public static com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog showBrowseRemoteDialog(
    String title, javax.swing.JTextField field, boolean foldersOnly, com.jetbrains.plugins.webDeployment.config.Deployable deployable) {
    return new com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog(title);
  }

  /** Drops the variables a remote environment can't take (empty names, names with '='). */
  public static void remoteIncorrectVariables(java.util.Map<String, String> envs) {
    envs.keySet().removeIf(name -> name.isEmpty() || name.contains("="));
  }

  /** Points the server's file transfer at the machine of the credentials (no transfer runs here). */
  public static void createFromRemoteCredentials(com.jetbrains.plugins.webDeployment.config.WebServerConfig config,
                                                 com.intellij.remote.RemoteCredentials credentials) {
  }

  public static boolean isSshOrVagrantCredentialType(CredentialsType<?> type) {
    return type == SshCredentialsType.getInstance() || type == VagrantCredentialsType.getInstance() ||
           type == WebDeploymentCredentialsType.getInstance() || type == SshConfigCredentialsType.getInstance();
  }
}
