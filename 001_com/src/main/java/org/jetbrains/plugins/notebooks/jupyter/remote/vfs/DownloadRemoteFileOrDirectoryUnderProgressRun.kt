/*
 * Runs a download for a requestor and hands the outcome to a CompletableDeferred, so anyone
 * awaiting it receives either the downloaded file or the failure.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.progress.ProgressIndicator
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

internal class DownloadRemoteFileOrDirectoryUnderProgressRun(private val result: CompletableDeferred<JupyterRemoteVirtualFile>,
                                                             private val fileSystem: JupyterRemoteFileSystem,
                                                             private val requestor: Any,
                                                             private val remotePath: JupyterRemotePath,
                                                             private val indicator: ProgressIndicator) {
  internal suspend operator fun invoke() = try {
    val file = fileSystem.downloadRemoteFileOrDirectory(requestor, remotePath, indicator)
    result.complete(file)
  }
  catch (th: Throwable) {
    // Control-flow exceptions such as cancellation are logged and rethrown without completing the
    // deferred. Any other error is logged and passed into the deferred instead of being thrown.
    when (th) {
      is ControlFlowException -> {
        JUPYTER_VFS_LOG.info("Downloading of \"$remotePath\" have been cancelled. Requestor is $requestor")
        throw th
      }
      else -> {
        JUPYTER_VFS_LOG.error("Failed to download \"$remotePath\"", th)
        result.completeExceptionally(th)
      }
    }
  }
}
