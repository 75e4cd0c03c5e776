/*
 * Callable that removes a file's entry, keyed by its remote path, from the file system's files and
 * returns what that removal yields.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Deferred

internal class DeleteFileLocally(
  private val fileSystem: JupyterRemoteFileSystem,
  private val file: VirtualFile,
  private val requestor: Any?
) : () -> Deferred<JupyterRemoteVirtualFile?>?{

  override fun invoke(): Deferred<JupyterRemoteVirtualFile?>? {
    // Casting to JupyterRemoteVirtualFile fails for any other VirtualFile passed in.
    JUPYTER_VFS_LOG.debug { "Have started deleting \"${(file as JupyterRemoteVirtualFile).remotePath}\" locally. Requestor is $requestor" }
    return fileSystem.files.remove((file as JupyterRemoteVirtualFile).remotePath)
  }

}
