/*
 * Lets the user browse the remote host described by the SDK's credentials and returns at most one
 * chosen path.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.project.Project
import com.intellij.util.ArrayUtilRt
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog

class PySshFilesChooser : PyRemoteFilesChooser {
  override fun chooseRemoteFiles(project: Project, data: PyRemoteSdkAdditionalDataBase, foldersOnly: Boolean): Array<String> {
    val deployable = RemoteSdkUtil.createDeployable(data.getRemoteSdkCredentials(false))
    val dlg = ServerBrowserDialog(project, deployable,
                                  PySshInterpreterBundle.message("python.ssh.files.chooser.dialog.title.choose.remote.path"),
                                  foldersOnly, FileTransferConfig.Origin.Default, null)
    dlg.show()
    // Cancelling, or confirming with no path selected, both give an empty array.
    return if (!dlg.isOK || dlg.path == null)
      ArrayUtilRt.EMPTY_STRING_ARRAY
    else
      arrayOf(dlg.path!!.path)
  }
}
