/*
 * Forwards a remotely created file to the file system's events.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

suspend fun JupyterRemoteFileSystem.notifyFileCreatedRemotely(remoteFile: JupyterRemoteVirtualFile) {
  events.fireFileCreatedRemotely(remoteFile)
}
