/*
 * Builds remote interpreter data for an interpreter path with WSL credentials naming a
 * distribution, then asks the registered remote SDK editor for a dialog on it and shows it. The
 * SDK the dialog makes is passed to each registered project synchroniser provider, and every
 * synchroniser that accepts the SDK prints its local-to-remote path mappings. Arguments are the
 * distribution first, then the interpreter path.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder;
import com.intellij.wsl.remoteSdk.WSLCredentialsType;
import com.jetbrains.python.Result;
import com.jetbrains.python.remote.PyEditRemoteInterpreterDialog;
import com.jetbrains.python.remote.PyProjectSynchronizer;
import com.jetbrains.python.remote.PyProjectSynchronizerProvider;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSdkEditor;
import java.util.List;

/**
 * {@code wsl-sdk <distribution> <interpreter>}: a WSL interpreter as the registered parts see it: the registered remote
 * SDK editor's dialog for it (its panel makes the SDK from the distribution and path), and the path mappings its
 * registered synchroniser gives. No WSL runs here.
 */
final class WslSdkView {
  private WslSdkView() {
  }

  static void show(Project project, List<String> args) {
    // The interpreter path is the second argument; the distribution, the first, goes into the
    // credentials.
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData(args.get(1));
    WSLCredentialsHolder wsl = new WSLCredentialsHolder();
    wsl.setDistribution(new WSLDistribution(args.get(0)));
    // Credentials are stored under the WSL credentials type's key, which lets the editor treat the
    // data as WSL.
    data.setCredentials(WSLCredentialsType.getInstance().getCredentialsKey(), wsl);
    PyEditRemoteInterpreterDialog dialog = PyRemoteSdkEditor.Companion.sdkEditor(data, project, List.of());
    // A null dialog means no registered editor handles this data; it is reported and nothing more
    // is done.
    System.out.println("editor: " + (dialog == null ? "none" : dialog.getClass().getSimpleName()));
    if (dialog == null) return;
    // The dialog is filled with this data before it is shown.
    dialog.setEditing(data);
    // The dialog's OK or cancel result is ignored; the SDK is read either way.
    dialog.showAndGet();
    Sdk sdk;
    try {
      // A NullPointerException from getSdk is taken to mean the dialog could not build an SDK.
      sdk = dialog.getSdk();
    }
    catch (NullPointerException e) {
      System.out.println("SDK: none (the dialog showed the error)");
      return;
    }
    System.out.println("SDK: " + sdk.getName() + " (home path " + sdk.getHomePath() + ")");
    // The SDK's additional data is assumed to be remote data, which gives the connection type to
    // pass to providers.
    PyRemoteSdkAdditionalData sdkData = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    for (PyProjectSynchronizerProvider provider : PyProjectSynchronizerProvider.EP_NAME.getExtensionList()) {
      PyProjectSynchronizer synchronizer = provider.getSynchronizer(sdkData.getRemoteConnectionType(), sdk);
      // A provider that gives no synchroniser for this connection type and SDK is skipped.
      if (synchronizer == null) continue;
      System.out.println("synchroniser: " + synchronizer.getClass().getSimpleName());
      Result<List<PathMappingSettings.PathMapping>, String> mappings = synchronizer.getPathMappings(project);
      List<PathMappingSettings.PathMapping> list = mappings.getSuccessOrNull();
      // On failure the Result itself is printed, carrying the error text.
      if (list == null) System.out.println("  " + mappings);
      else for (PathMappingSettings.PathMapping m : list) System.out.println("  " + m.getLocalRoot() + " -> " + m.getRemoteRoot());
    }
  }
}
