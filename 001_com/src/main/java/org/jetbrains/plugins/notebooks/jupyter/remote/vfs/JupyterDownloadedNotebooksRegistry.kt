/*
 * Holds one application-level, thread-safe set of remote Jupyter paths by delegating every
 * MutableSet operation to a concurrent set.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

@Service
internal class JupyterDownloadedNotebooksRegistry private constructor() :
  MutableSet<JupyterRemotePath> by ConcurrentCollectionFactory.createConcurrentSet() {
  companion object {
    /**
     * JvmStatic lets Java callers fetch the shared service as a static call.
     */
    @JvmStatic
    fun getInstance(): JupyterDownloadedNotebooksRegistry = service()
  }
}
