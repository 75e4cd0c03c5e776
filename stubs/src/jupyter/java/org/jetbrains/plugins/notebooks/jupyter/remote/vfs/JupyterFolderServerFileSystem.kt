// Stand-in for the host Jupyter module's remote file system: the concrete jupyter-remote file system, with a local
// folder playing the Jupyter server's files (no server runs here). Built with the plug-in, whose file system class it
// extends (its constructor is internal to that build); registered in the stand-in descriptor as the module would.
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.PathManager
import kotlinx.coroutines.Dispatchers
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.IOException
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.coroutines.CoroutineContext

class JupyterFolderServerFileSystem : JupyterRemoteFileSystem(FolderServer()) {
  override val localFileRoot: Path = Paths.get(PathManager.getSystemPath(), "jupyter-remote", "files")
  override val temporaryDirectory: Path = Paths.get(PathManager.getSystemPath(), "jupyter-remote", "downloads")
  override fun myDispatchingContext(): CoroutineContext = Dispatchers.Unconfined

  /** The server's files: the folder the setting jupyter.server.root names (any authority), a notebook by its .ipynb name. */
  private class FolderServer : JupyterRemoteFileStrategy {
    private fun onServer(remotePath: JupyterRemotePath): Path =
      Paths.get(System.getProperty("jupyter.server.root", Paths.get(PathManager.getSystemPath(), "jupyter-server").toString()))
        .resolve(remotePath.jupyterPath)

    override fun fileWriter(remotePath: JupyterRemotePath, isNotebook: Boolean, handler: (OutputStream) -> Unit) {
      val file = onServer(remotePath)
      Files.createDirectories(file.parent)
      Files.newOutputStream(file).use(handler)
    }

    override suspend fun fetchIntoLocalFile(remotePath: JupyterRemotePath, localPath: Path): RemoteFileKind {
      val file = onServer(remotePath)
      return when {
        Files.isDirectory(file) -> { Files.createDirectories(localPath); RemoteFileKind.DIRECTORY }
        Files.isRegularFile(file) -> {
          Files.copy(file, localPath)
          if (file.fileName.toString().endsWith(".ipynb")) RemoteFileKind.NOTEBOOK else RemoteFileKind.FILE
        }
        else -> throw IOException("No such file on the Jupyter server: $remotePath")
      }
    }

    override suspend fun delete(remotePath: JupyterRemotePath) {
      onServer(remotePath).toFile().deleteRecursively()
    }

    override suspend fun rename(oldPath: JupyterRemotePath, newName: String) {
      val file = onServer(oldPath)
      Files.move(file, file.resolveSibling(newName))
    }

    override suspend fun createDirectory(remotePath: JupyterRemotePath) {
      Files.createDirectories(onServer(remotePath))
    }

    override fun virtualFileIsNotebook(virtualFile: JupyterRemoteVirtualFile) =
      JupyterDownloadedNotebooksRegistry.getInstance().contains(virtualFile.remotePath)
  }
}
