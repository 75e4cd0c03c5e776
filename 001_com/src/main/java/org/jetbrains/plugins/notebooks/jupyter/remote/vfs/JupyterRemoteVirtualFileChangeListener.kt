/*
 * Reloads a notebook document from disk after the platform reports content changes, but only for
 * changed files that carry a JUPYTER_REMOTE_VIRTUAL_FILE_KEY entry pointing at another virtual
 * file. The document belongs to that linked file, while its text is read from the file that
 * changed. Before writing, the document's writability is recorded and read-only is lifted so
 * setText can run. The finally block then puts the recorded state back. A failed reload is logged
 * with the document text and file properties attached.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

class JupyterRemoteVirtualFileChangeListener : BulkFileListener {
  override fun after(events: List<VFileEvent>) {
    // Each event in the batch is handled on its own, so one bad event does not stop the rest.
    events.forEach(::handle)
  }

  private fun handle(event: VFileEvent) {
    if(event !is VFileContentChangeEvent) return
    val file = event.file
    // Files without the key are ignored, so ordinary local files never reach the reload below.
    val jupyterFile = file.getUserData(JUPYTER_REMOTE_VIRTUAL_FILE_KEY) ?: return
    val document = FileDocumentManager.getInstance().getDocument(jupyterFile) ?: return
    // Recorded before unlocking, because the finally block needs the original state to restore it.
    val wasWritable = document.isWritable
    try {
      document.isReadOnly = false
      document.setText(LoadTextUtil.loadText(file))
    }
    catch (err: Exception) {
      LOG.error("Failed to flush notebook file $file (type ${file.javaClass})",
                err,
                Attachment("document.txt", document.text),
                Attachment("file_options.txt", """
          fileSystem = ${file.fileSystem}
          fileType = ${file.fileType}
          isBinary = ${file.fileType.isBinary}
          isTooLarge = ${FileUtilRt.isTooLarge(file.length)}
          isWritable = ${file.isWritable}
          length = ${file.length}
        """.trimIndent()).apply { isIncluded = true })
    }
    finally {
      // Restore the original writability even if reloading failed
      runCatching {
        // For example, wasWritable=false gives isReadOnly=true again, and wasWritable=true gives
        // false.
        document.isReadOnly = !wasWritable
      }.getOrLogException(LOG)
    }
  }

  companion object {
    private val LOG = logger<JupyterRemoteVirtualFileChangeListener>()
  }
}
