/*
 * Opening a file here fires the same created-locally event as the created-locally coroutine, for
 * vFile with the given requestor.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

internal class OpenAsVirtualFileCoroutine(private val fileSystem: JupyterRemoteFileSystem,
                                          private val requestor: Any,
                                          private val vFile: JupyterRemoteVirtualFile) {
  internal suspend operator fun invoke() {
    fileSystem.events.fireFileCreatedLocally(requestor, vFile)
  }
}
