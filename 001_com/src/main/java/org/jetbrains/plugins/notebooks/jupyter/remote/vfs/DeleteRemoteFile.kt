/*
 * Delegates deleting a remote path to the file system's strategy and does not touch local entries.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

internal suspend fun JupyterRemoteFileSystem.deleteRemoteFile(remotePath: JupyterRemotePath) {
  strategy.delete(remotePath)
}
