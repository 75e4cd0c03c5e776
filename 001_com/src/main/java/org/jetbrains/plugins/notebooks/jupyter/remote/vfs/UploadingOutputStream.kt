/*
 * An output stream that copies every byte into memory while also passing it on to a forward
 * stream. On close, it closes the forward stream and builds an UploadingTask from the buffered
 * bytes. It then tells the file system that an upload is queued for the file's path and hands the
 * task to the shared write queue.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

internal class UploadingOutputStream(
  private val requestor: Any?,
  private val virtualFile: JupyterRemoteVirtualFile,
  private val forward: OutputStream,
  private val createdOnServer: AtomicBoolean,
  private val strategy: JupyterRemoteFileStrategy,
) : OutputStream() {
  // Copy of everything written, uploaded to the server on close
  private val content = ByteArrayOutputStream()

  @Throws(IOException::class)
  override fun write(b: Int) {
    content.write(b)
    forward.write(b)
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    content.write(b, off, len)
    forward.write(b, off, len)
  }

  override fun close() {
    // The forward stream is closed first, so if that throws, no upload task is built or queued.
    forward.close()
    // The task gets a snapshot of every byte written before close, and bytes written after close
    // are not included.
    val task = UploadingTask(virtualFile, content.toByteArray(), createdOnServer, strategy)
    if (JUPYTER_VFS_LOG.isDebugEnabled) {
      JUPYTER_VFS_LOG.debug("Enqueuing $task first time.")
    }
    (virtualFile.fileSystem as JupyterRemoteFileSystem)._vfs_private_fileUploadQueued(virtualFile.remotePath)
    JupyterRemoteVirtualFileWriteQueue.queue(task)
  }
}
