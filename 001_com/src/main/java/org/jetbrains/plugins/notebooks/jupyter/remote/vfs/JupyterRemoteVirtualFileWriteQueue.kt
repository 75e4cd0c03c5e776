/*
 * An application service that owns a merging update queue. The queue runs upload tasks on a pooled
 * thread after a one-second merge span, so closely spaced requests can be merged. A shared
 * concurrent map pairs each remote virtual file with an uploading task.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.intellij.util.Alarm
import com.intellij.util.ui.update.MergingUpdateQueue
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

@Service
internal class JupyterRemoteVirtualFileWriteQueue : Disposable {
  private val delegate = MergingUpdateQueue(
    "${JupyterRemoteVirtualFile::class.java.simpleName} uploading",
    Duration.ofSeconds(1).toMillis().toInt(),
    true,
    null,
    null,
    null,
    Alarm.ThreadToUse.POOLED_THREAD,
  )

  init {
    // Makes the queue a child of this service, so disposing the service also disposes the queue.
    Disposer.register(this, delegate)
  }

  override fun dispose() {}

  companion object {
    fun queue(task: UploadingTask) {
      // Looks up the service on every call, so callers need no instance of their own.
      service<JupyterRemoteVirtualFileWriteQueue>().delegate.queue(task)
    }

    val activeUploads = ConcurrentHashMap<JupyterRemoteVirtualFile, UploadingTask>()
  }
}
