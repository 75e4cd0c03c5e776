/*
 * Supplies the interpreter-editing hooks for remote SDKs whose connection type is Docker Compose.
 */
package com.jetbrains.python.docker.compose

import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.remote.PyEditRemoteInterpreterDialog
import com.jetbrains.python.remote.PyManualFileChooser
import com.jetbrains.python.remote.PyRemoteFilesChooser
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PyRemoteSdkEditor

class PyDockerComposeSdkEditor : PyRemoteSdkEditor {
  /**
   * Matches by comparing against the shared compose credentials type instance, so other remote
   * connection types fall through to other editors.
   */
  override fun supports(data: PyRemoteSdkAdditionalData): Boolean {
    return data.remoteConnectionType == DockerComposeCredentialsType.getInstance()
  }

  /**
   * Returns null, so this editor provides no edit dialog.
   */
  override fun createSdkEditorDialog(project: Project, existingSdks: Collection<Sdk>): PyEditRemoteInterpreterDialog? {
    return null
  }

  /**
   * Remote paths are picked with the manual chooser rather than by browsing the container.
   */
  override fun createRemoteFileChooser(): PyRemoteFilesChooser = PyManualFileChooser()
}
