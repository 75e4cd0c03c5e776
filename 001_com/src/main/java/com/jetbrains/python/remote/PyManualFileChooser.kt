/*
 * Lets the user type a remote path by hand, ignoring the SDK data and the folders-only flag.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.project.Project
import com.jetbrains.python.ui.targetPathEditor.ManualPathEntryDialog

class PyManualFileChooser : PyRemoteFilesChooser {
  override fun chooseRemoteFiles(project: Project, data: PyRemoteSdkAdditionalDataBase, foldersOnly: Boolean): Array<String> {
    val dialog = ManualPathEntryDialog(project)
    // Cancelling gives an empty array, so callers get zero or one entry.
    return if (dialog.showAndGet()) arrayOf(dialog.path) else emptyArray()
  }
}
