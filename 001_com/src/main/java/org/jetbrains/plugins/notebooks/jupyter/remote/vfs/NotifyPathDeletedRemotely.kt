/*
 * Reports a remotely deleted path to events directly, for callers holding only the path.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

suspend fun JupyterRemoteFileSystem.notifyPathDeletedRemotely(remotePath: JupyterRemotePath) {
  events.fireFileDeletedRemotely(remotePath)
}
