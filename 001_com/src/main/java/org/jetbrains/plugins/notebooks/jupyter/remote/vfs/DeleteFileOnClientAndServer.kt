/*
 * Deletes a file inside a write action, passing the file system as requestor.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.runWriteAction

internal suspend fun JupyterRemoteFileSystem.deleteFileOnClientAndServer(virtualFile: JupyterRemoteVirtualFile) {
  runWriteAction {
    virtualFile.delete(this)
  }
}
