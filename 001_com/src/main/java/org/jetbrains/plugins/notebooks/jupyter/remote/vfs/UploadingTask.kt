/*
 * Uploads a snapshot of a remote Jupyter file's bytes as a queued update. run lets only one upload
 * per file proceed at a time, by registering in JupyterRemoteVirtualFileWriteQueue.activeUploads
 * or requeueing itself. It then hands the write to a cancellable background task, which streams
 * the content through the strategy's writer, reports first creation through the shared
 * createdOnServer flag, and in finally releases its entry and notifies the file system.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.util.ui.update.Update
import org.jetbrains.plugins.notebooks.NotebooksCoreBundle
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

internal class UploadingTask(
  val virtualFile: JupyterRemoteVirtualFile,
  val content: ByteArray,
  private val createdOnServer: AtomicBoolean,
  private val strategy: JupyterRemoteFileStrategy,
) : Update(virtualFile) {

  /**
   * Captured once so that canEat can tell which queued task holds the newer snapshot.
   */
  private val modificationStampAtTaskCreation = virtualFile.modificationStamp

  override fun run() {
    // putIfAbsent returns the current owner if there is one, and the task then goes back into the
    // queue instead of running a second upload of the same file.
    if (JupyterRemoteVirtualFileWriteQueue.activeUploads.putIfAbsent(virtualFile, this) != null) {
      if (JUPYTER_VFS_LOG.isDebugEnabled) {
        JUPYTER_VFS_LOG.debug("The file is uploading right now, so putting $this back in the queue.")
      }
      JupyterRemoteVirtualFileWriteQueue.queue(this)
      return
    }

    object : Task.Backgroundable(
      null,
      NotebooksCoreBundle.message("Jupyter.remote.uploading.to.jupyter", virtualFile.path),
      true,
    ) {
      override fun run(indicator: ProgressIndicator) {
        try {
          if (JUPYTER_VFS_LOG.isDebugEnabled) {
            JUPYTER_VFS_LOG.debug("${this@UploadingTask} have started.")
          }
          val chunkSize = 128 * 1024
          indicator.isIndeterminate = false
          indicator.checkCanceled()
          strategy.fileWriter(virtualFile.remotePath,
                              strategy.virtualFileIsNotebook(virtualFile)
          ) {
            // For 300 KiB of content, the offsets are 0, 128 KiB and 256 KiB, and the last write
            // is 44 KiB. Empty content writes nothing but still opens the writer.
            for (offset in content.indices step chunkSize) {
              indicator.checkCanceled()
              indicator.fraction = offset.toDouble() / content.size.toDouble()
              it.write(content, offset, min(content.size - offset, chunkSize))
            }
            indicator.fraction = 1.0
          }
          // getAndSet returns the old flag, so only the first upload to finish with this shared
          // flag sees true here.
          val createdOnServer = !this@UploadingTask.createdOnServer.getAndSet(true)
          if (JUPYTER_VFS_LOG.isDebugEnabled) {
            JUPYTER_VFS_LOG.debug("${this@UploadingTask} have finished." + if (createdOnServer) " Most likely, the file have been created on the server." else "")
          }
          if (createdOnServer) {
            runBlockingCancellable {
              (virtualFile.fileSystem as JupyterRemoteFileSystem)._vfs_private_fileCreatedOnServer(virtualFile)
            }
          }
        }
        finally {
          // Drop the entry only if it still belongs to this very task.
          JupyterRemoteVirtualFileWriteQueue.activeUploads.compute(virtualFile) { _, old ->
            if (old === this@UploadingTask) null else old
          }
          (virtualFile.fileSystem as JupyterRemoteFileSystem)._vfs_private_fileUploadFinished(virtualFile.remotePath)
        }
      }
    }.queue()
  }

  /**
   * A task with a later creation stamp absorbs an earlier queued task for the same path.
   */
  override fun canEat(update: Update) =
    update is UploadingTask
    && update.virtualFile.path == virtualFile.path
    && update.modificationStampAtTaskCreation < modificationStampAtTaskCreation

  override fun toString(): String {
    return "UploadTask(\"${virtualFile.path}\", modification stamp $modificationStampAtTaskCreation)"
  }
}
