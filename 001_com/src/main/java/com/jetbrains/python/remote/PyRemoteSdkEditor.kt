/*
 * Looks up the first registered editor whose supports check accepts the SDK data, then asks that
 * editor for an edit dialog or a remote file chooser. Both companion entry points return null when
 * no editor matches, and also when the chosen editor returns null.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

/**
 * Creates SDK edit dialog and remote file chooser.
 * @see PySshSdkEditor
 */
interface PyRemoteSdkEditor {
  fun supports(data: PyRemoteSdkAdditionalData): Boolean

  fun createSdkEditorDialog(project: Project, existingSdks: Collection<Sdk>): PyEditRemoteInterpreterDialog?

  fun createRemoteFileChooser(): PyRemoteFilesChooser?

  companion object {
    fun sdkEditor(data: PyRemoteSdkAdditionalData, project: Project, existingSdks: Collection<Sdk>): PyEditRemoteInterpreterDialog? =
      forData(data)?.createSdkEditorDialog(project, existingSdks)

    fun filesChooser(data: PyRemoteSdkAdditionalData): PyRemoteFilesChooser? =
      forData(data)?.createRemoteFileChooser()

    private val EP = ExtensionPointName.create<PyRemoteSdkEditor>("Pythonid.remoteSdkEditor")
    private fun forData(data: PyRemoteSdkAdditionalData): PyRemoteSdkEditor? =
      EP.extensions.find {
        it.supports(data)
      }
  }
}
