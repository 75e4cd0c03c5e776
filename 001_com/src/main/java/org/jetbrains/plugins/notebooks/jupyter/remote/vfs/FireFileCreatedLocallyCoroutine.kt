/*
 * Announces newFile as created locally through the file system's event dispatcher, with the given
 * requestor as the event source.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

internal class FireFileCreatedLocallyCoroutine(private val fileSystem: JupyterRemoteFileSystem,
                                               private val requestor: Any,
                                               private val newFile: JupyterRemoteVirtualFile) {
  internal suspend operator fun invoke() {
    fileSystem.events.fireFileCreatedLocally(requestor, newFile)
  }
}
