/*
 * Plugs WSL into the remote SDK editor: it claims additional data marked as WSL, creates the WSL
 * interpreter dialog for the project's existing SDKs, and returns the single shared WSL file
 * chooser.
 */
package com.jetbrains.python.wsl

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.remote.PyRemoteFilesChooser
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PyRemoteSdkEditor

class PyWslSdkEditor : PyRemoteSdkEditor {
  override fun supports(data: PyRemoteSdkAdditionalData): Boolean = data.isWsl()

  override fun createSdkEditorDialog(project: Project, existingSdks: Collection<Sdk>): PyWslRemoteInterpreterDialog {
    return PyWslRemoteInterpreterDialog(project, existingSdks)
  }

  override fun createRemoteFileChooser(): PyRemoteFilesChooser {
    return PyWslFileChooser
  }
}
