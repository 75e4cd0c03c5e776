/*
 * Lets the user pick a path on the SDK's WSL distribution with a chooser dialog. It returns the
 * dialog's text, passed through WebServerConfig.RemotePath, as a one-element array, or an empty
 * array when the dialog is cancelled.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.PyRemoteFilesChooser
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

/**
 * Select file or folder on WSL
 */
internal object PyWslFileChooser : PyRemoteFilesChooser {
  override fun chooseRemoteFiles(project: Project, data: PyRemoteSdkAdditionalDataBase, foldersOnly: Boolean): Array<String> {
    // If the distribution can't be resolved, its error is thrown as an ExecutionException before
    // any dialog opens.
    val d = data.getDistribution().getOrElse { throw ExecutionException(it) }
    val dialog = PyWslChooserDialog(project, d)
    return if (dialog.showAndGet()) // Path chosen
      arrayOf(WebServerConfig.RemotePath(dialog.text.text).path)
    else // Dialog canceled
      emptyArray<String>()

  }

}
