/*
 * Reports a remotely deleted file to events by its remote path; non-Jupyter files fail the cast.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.vfs.VirtualFile

suspend fun JupyterRemoteFileSystem.notifyFileDeletedRemotely(file: VirtualFile) {
  events.fireFileDeletedRemotely((file as JupyterRemoteVirtualFile).remotePath)
}
