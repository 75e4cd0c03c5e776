// Stand-in for the remote-SDK plug-in's RemoteBrowseActionListener: the "..." button that browses a remote machine.
// No remote file browser is there; the button asks for the credentials and offers nothing to pick.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.Consumer;

public final class RemoteBrowseActionListener {
  private RemoteBrowseActionListener() {
  }

  public static void addShowBrowseRemoteDialogAction(TextFieldWithBrowseButton field, String title,
                                                     Consumer<Consumer<RemoteCredentials>> credentialsProvider) {
    field.addActionListener(e -> credentialsProvider.consume(credentials -> { }));
  }
}
