/*
 * Defines how a backend reads, writes and manages remote Jupyter files; every operation except
 * virtualFileIsNotebook declares IOException, and all except fileWriter and virtualFileIsNotebook
 * are suspend functions.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.IOException
import java.io.OutputStream
import java.nio.file.Path

interface JupyterRemoteFileStrategy {
  /**
   * Unlike the other IO operations this does not suspend; the handler receives an OutputStream and
   * writes the file content into it.
   */
  @Throws(IOException::class)
  fun fileWriter(remotePath: JupyterRemotePath, isNotebook: Boolean, handler: (OutputStream) -> Unit)
  /**
   * Returns a RemoteFileKind describing what was fetched.
   */
  @Throws(IOException::class)
  suspend fun fetchIntoLocalFile(remotePath: JupyterRemotePath, localPath: Path): RemoteFileKind
  @Throws(IOException::class)
  suspend fun delete(remotePath: JupyterRemotePath)
  @Throws(IOException::class)
  suspend fun rename(oldPath: JupyterRemotePath, newName: String)
  @Throws(IOException::class)
  suspend fun createDirectory(remotePath: JupyterRemotePath)

  fun virtualFileIsNotebook(virtualFile: JupyterRemoteVirtualFile): Boolean
}
