/*
 * Editor for SDK data whose connection type passes RemoteSdkUtil's SSH-or-Vagrant check; it
 * supplies the creation dialog and the server-browsing file chooser.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil

class PySshSdkEditor : PyRemoteSdkEditor {
  override fun supports(data: PyRemoteSdkAdditionalData): Boolean =
    RemoteSdkUtil.isSshOrVagrantCredentialType(data.connectionCredentials().getRemoteConnectionType())

  override fun createSdkEditorDialog(project: Project, existingSdks: Collection<Sdk>): PyEditRemoteInterpreterDialog =
    PyCreateRemoteInterpreterDialog(project, existingSdks)

  override fun createRemoteFileChooser(): PyRemoteFilesChooser = PySshFilesChooser()
}
