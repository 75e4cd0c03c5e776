/*
 * Opens the dialog the SSH editor returns for existing SSH data and edits its fields by position.
 * It checks that an out-of-range port fails validation. It then checks that OK builds an SDK with
 * the typed name, a home path from the edited port and interpreter, and the sudo flag kept.
 */
package com.jetbrains.python.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.pythonpro.HostFixture;
import java.util.List;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;

/** The registered SSH interpreter editor's dialog checks what is typed and makes the SDK from it. */
class SshSdkEditorTest {
  @Test
  void sshDialogRejectsABadPortThenMakesTheSdkFromTheEditedFields() {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3", true);
    RemoteCredentialsHolder ssh = new RemoteCredentialsHolder();
    ssh.setHost("build.example");
    ssh.setPort(22);
    ssh.setUserName("ci");
    data.setCredentials(SshCredentialsType.getInstance().getCredentialsKey(), ssh);
    PyCreateRemoteInterpreterDialog dialog =
      (PyCreateRemoteInterpreterDialog)PyRemoteSdkEditor.Companion.sdkEditor(data, HostFixture.project(), List.of());
    // Loads the existing data so host, port and user start filled. Only port and interpreter are
    // changed below.
    dialog.setEditing(data);
    dialog.setSdkName("CI Python");
    // host, port, user, password, Vagrant folder, Vagrant machine, interpreter
    List<JTextComponent> fields = RemoteSdkDataTest.textFields(dialog.getContentPanel());
    // 70000 is above 65535, so validation must fail with the range message.
    fields.get(1).setText("70000");
    assertEquals("Port must be a number between 1 and 65535", dialog.doValidate().message);

    fields.get(1).setText("2200");
    fields.get(6).setText("/opt/py/bin/python3");
    dialog.doOKAction();
    Sdk sdk = dialog.getSdk();
    assertEquals("CI Python", sdk.getName());
    // The home path reflects the edited port 2200 and the typed interpreter path, while user and
    // host come from the loaded data.
    assertEquals("sftp://ci@build.example:2200/opt/py/bin/python3", sdk.getHomePath());
    // The sudo flag given to the data's constructor survives the edit.
    assertTrue(((PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData()).isRunAsRootViaSudo());
  }
}
