/*
 * Events about remote Jupyter files, published on a message bus topic, and each event names the
 * remote path it concerns. Creation events hold the virtual file and read the path from its
 * remotePath. The other events take the path directly. Because Listener has a single invoke
 * operator, a lambda can subscribe.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.util.messages.Topic
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

sealed class JupyterVFileEvent {
  abstract val path: JupyterRemotePath

  data class CreatedOnServer(val file: JupyterRemoteVirtualFile) : JupyterVFileEvent() {
    override val path get() = file.remotePath
  }

  data class AuthorityCreated(val file: JupyterRemoteVirtualFile) : JupyterVFileEvent() {
    override val path get() = file.remotePath
  }

  data class DeletedOnServer(override val path: JupyterRemotePath): JupyterVFileEvent()

  data class UploadQueued(override val path: JupyterRemotePath): JupyterVFileEvent()

  data class UploadFinished(override val path: JupyterRemotePath): JupyterVFileEvent()

  data class DirectoryContentChanged(override val path: JupyterRemotePath): JupyterVFileEvent()

  fun interface Listener {
    operator fun invoke(event: JupyterVFileEvent)
  }

  companion object {
    /**
     * The topic is named after this class's fully qualified name.
     */
    val TOPIC: Topic<Listener> = Topic.create(JupyterVFileEvent::class.java.name, Listener::class.java)
  }
}
