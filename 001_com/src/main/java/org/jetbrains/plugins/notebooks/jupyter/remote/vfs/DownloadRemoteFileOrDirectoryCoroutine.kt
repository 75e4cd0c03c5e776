/*
 * Downloads one remote path into a fresh temporary directory, moves the result over its local
 * mirror path and wraps that local file as a remote virtual file. The strategy's fetch reports
 * what kind of item arrived. That kind decides whether the path is added to or removed from the
 * downloaded-notebooks registry. Progress runs from 0 to 1, with cancellation checked before the
 * download and after the move. The temporary directory is deleted whether the download succeeds or
 * throws. The extension function at the end runs the download with the file system as its own
 * requestor.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import com.intellij.util.io.createDirectories
import com.intellij.util.io.delete
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.remote.escapeLocalPathForRemoteUsage
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.io.deleteRecursively
import kotlin.io.resolve

internal class DownloadRemoteFileOrDirectoryCoroutine(
  private val indicator: ProgressIndicator,
  private val fileSystem: JupyterRemoteFileSystem,
  private val remotePath: JupyterRemotePath,
  private val requestor: Any
) {
  internal suspend operator fun invoke(): JupyterRemoteVirtualFile {
    indicator.isIndeterminate = false
    indicator.checkCanceled()
    indicator.fraction = 0.0

    val localFilePath = fileSystem.remotePathToLocalFilePath(remotePath)
    // The parent is resolved before downloading, so a path without a parent yields a null parent
    // for the returned file.
    val parentRemoteFile = remotePath.parent?.let { fileSystem.getOrCreateLocalDirectory(requestor, it) }

    val localFileName = escapeLocalPathForRemoteUsage(remotePath.nameOrAuthority)
    val temporaryDirectoriesRoot = fileSystem.temporaryDirectory
    temporaryDirectoriesRoot.createDirectories()
    // A uniquely named directory per download keeps two downloads of the same name from writing
    // into the same place; deleteOnExit is off because the finally block removes it.
    val temporaryDirectory = FileUtil.createTempDirectory(temporaryDirectoriesRoot.toFile(), localFileName, ".download", false)
    try {
      val target = temporaryDirectory.resolve(localFileName)

      if (JUPYTER_VFS_LOG.isDebugEnabled) JUPYTER_VFS_LOG.debug("Have started downloading \"$remotePath\" into ${target.absolutePath}.")

      val kind = fileSystem.strategy.fetchIntoLocalFile(remotePath, target.toPath())

      when (kind) {
        RemoteFileKind.NOTEBOOK -> JupyterDownloadedNotebooksRegistry.getInstance().add(remotePath)
        RemoteFileKind.FILE,
        RemoteFileKind.DIRECTORY -> JupyterDownloadedNotebooksRegistry.getInstance().remove(remotePath)
      }

      if (JUPYTER_VFS_LOG.isDebugEnabled) JUPYTER_VFS_LOG.debug("Have finished downloading \"$remotePath\" into ${target.absolutePath}.")

      // The strategy is expected to have created the target; if not, this throws and the finally
      // block still cleans up.
      if (!target.exists()) error("Have caught a bug while was downloading \"$remotePath\": $target should exist but it isn't.")

      // REPLACE_EXISTING cannot replace a non-empty directory and throws an IOException, so the
      // fallback deletes the old local path recursively and moves again.
      try {
        Files.move(target.toPath(), localFilePath, StandardCopyOption.REPLACE_EXISTING)
      }
      catch (e: IOException) {
        localFilePath.delete(true)
        Files.move(target.toPath(), localFilePath)
      }

      if (JUPYTER_VFS_LOG.isDebugEnabled) JUPYTER_VFS_LOG.debug("Have moved ${target.absolutePath} to $localFilePath.")

    }
    finally {
      temporaryDirectory.deleteRecursively()
    }
    // A cancellation here comes after the local path has already been replaced.
    indicator.checkCanceled()
    indicator.fraction = 1.0
    return JupyterRemoteVirtualFile(
      fileSystem,
      parentRemoteFile,
      remotePath,
      VfsUtil.findFile(localFilePath, true) as NewVirtualFile,
      true,
      fileSystem.strategy
    )
  }
}

/** Downloads [remotePath] into its local place; the file system itself is the requestor of the events. */
internal suspend fun JupyterRemoteFileSystem.downloadRemoteFileOrDirectoryInIo(indicator: ProgressIndicator, remotePath: JupyterRemotePath): JupyterRemoteVirtualFile =
  DownloadRemoteFileOrDirectoryCoroutine(indicator, this, remotePath, this)()
