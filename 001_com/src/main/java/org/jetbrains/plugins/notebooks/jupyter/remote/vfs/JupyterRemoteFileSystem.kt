/*
 * Maps Jupyter server paths onto a virtual file system whose files are backed by local copies
 * under localFileRoot. The shared files map holds one Deferred per remote path, so concurrent
 * openers of the same path share one download. On a miss, authority roots are created locally at
 * once, while other paths are fetched lazily in a cancellable background task. Local renames,
 * deletions and directory creation change the local copy and the map first, then reach the server
 * via the strategy in coroutines of an application-wide scope. Listener events are fired on the
 * context given by myDispatchingContext.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import com.intellij.util.io.createDirectories
import com.intellij.util.io.outputStream
import java.nio.file.Path
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly
import org.jetbrains.plugins.notebooks.NotebooksCoreBundle
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.remote.escapeLocalPathForRemoteUsage

/**
 * Subclasses supply the local root, a temporary directory and the event dispatching context; the
 * strategy performs the server-side delete, rename, directory creation and fetch.
 */
abstract class JupyterRemoteFileSystem internal constructor(
  internal val strategy: JupyterRemoteFileStrategy
) : VirtualFileSystem() {
  /**
   * Keyed by remote path: a completed Deferred is a registered file and an incomplete one is a
   * download in progress; openAsVirtualFile removes a failed one so a later call can retry.
   */
  internal val files = JupyterRemotePathMap<Deferred<JupyterRemoteVirtualFile>>()
  internal val events = JupyterRemoteVfsEventDispatcher()

  /**
   * Drops every registration, clears the event dispatcher and cancels all coroutines of the shared
   * scope, in-progress downloads included, then gives the scope a fresh job so later launches
   * still run.
   */
  protected fun forgetRegisteredFiles() {
    files.clear()
    events.clear()
    scope.resetContext()
  }

  // Clears cache only.
  protected fun forgetAuthority(authority: String) {
    // Matches the authority root and all paths under it; no local file is touched and no listener
    // is told.
    files.removeAll { remotePath ->
      remotePath.authority == authority
    }
  }

  /**
   * Returns null when the root is unregistered, still pending or failed; it never creates the
   * root.
   */
  fun getAuthorityDirectory(authority: String): JupyterRemoteVirtualFile? =
    files[JupyterRemotePath.get(authority)]
      ?.let { it.getNowIgnoringErrors() }

  /**
   * Authority roots need no download, so they are built synchronously and stored as an already
   * completed Deferred.
   */
  suspend fun getOrCreateAuthorityDirectory(authority: String): JupyterRemoteVirtualFile {
    val remotePath = JupyterRemotePath.get(authority)

    // getNow throws if the stored Deferred failed, unlike the lookup in getAuthorityDirectory.
    val authorityDirectory = files[remotePath]
      ?.let { it.getNow() }

    if (authorityDirectory != null)
      return authorityDirectory

    val localPath: Path = remotePathToLocalFilePath(remotePath)
    localPath.createDirectories()

    val vFile = VfsUtil.findFile(localPath, true) as NewVirtualFile
    val remoteVirtualFile = JupyterRemoteVirtualFile(this@JupyterRemoteFileSystem, null, remotePath, vFile, true, strategy)

    // If another caller registered the root between the lookup and here, its file wins and ours is
    // dropped; only the caller whose insert succeeded fires the creation event below.
    val existing = files.putIfAbsent(remotePath, CompletableDeferred(remoteVirtualFile))
    if (existing != null) {
      JUPYTER_VFS_LOG.assertTrue(
        existing.isCompleted,
        "Bug. Authority directory should have been created immediately.")
      return existing.await()
    }

    withContext(myDispatchingContext()) {
      events.fireAuthorityCreated(remoteVirtualFile)
    }

    return remoteVirtualFile
  }

  suspend fun openAsVirtualFile(remotePath: JupyterRemotePath, requestor: Any? = null): JupyterRemoteVirtualFile {
    val app = ApplicationManager.getApplication()
    // Both checks reject callers holding the read or write lock, because this function suspends
    // until a background download finishes.
    check(!app.isReadAccessAllowed) { "Calling in a read action causes a deadlock." }
    check(!app.isWriteAccessAllowed) { "Calling in a write action causes a deadlock." }

    // A registered path is awaited, so a download already in progress is shared and a failed one
    // rethrows its error.
    return (files[remotePath]?.await() ?: run {
      // Empty path parts denote the authority root, which is returned directly through a non-local
      // return from the whole function.
      if (remotePath.jupyterPathParts.isEmpty()) {
        return getOrCreateAuthorityDirectory(remotePath.authority)
      }

      // LAZY means the download starts only when this deferred is awaited, so if another caller
      // registers first, putIfAbsent returns theirs and this one never downloads.
      val deferred = scope.async(start = CoroutineStart.LAZY) {
        downloadRemoteFileOrDirectoryUnderProgress(requestor, remotePath)
      }
      files.putIfAbsent(remotePath, deferred)?.await()
      ?: try {
        val vFile = deferred.await()
        withContext(myDispatchingContext()) {
          events.fireFileCreatedLocally(requestor, vFile)
        }
        vFile
      }
      catch (t: Throwable) {
        // The two-argument remove drops the entry only if it still holds this deferred, so a
        // failed or cancelled download can be retried without removing a newer registration.
        files.remove(remotePath, deferred)
        throw t
      }
    })
  }

  private suspend fun downloadRemoteFileOrDirectoryUnderProgress(requestor: Any?, remotePath: JupyterRemotePath): JupyterRemoteVirtualFile {
    // Bridges the blocking Task.Backgroundable API to a suspend result: the task thread completes
    // this deferred while the caller suspends on it.
    val virtualFileFuture = CompletableDeferred<JupyterRemoteVirtualFile>()
    object : Task.Backgroundable(
      null,
      NotebooksCoreBundle.message("Jupyter.remote.download.from.jupyter", remotePath.fullPath),
      true
    ) {
      override fun run(indicator: ProgressIndicator) {
        // runBlocking in the scope's context ties the download to the scope's job, so resetContext
        // or dispose cancels it.
        runBlocking(scope.coroutineContext) {
          try {
            virtualFileFuture.complete(this@JupyterRemoteFileSystem.downloadRemoteFileOrDirectory(requestor, remotePath, indicator))
            if (JUPYTER_VFS_LOG.isDebugEnabled) {
              JUPYTER_VFS_LOG.debug("Completed opening the remote path \"$remotePath\" for $requestor")
            }
          }
          catch (error: Throwable) {
            // Any failure, cancellation included, is handed to the awaiting caller rather than to
            // the task.
            virtualFileFuture.completeExceptionally(error)
            if (JUPYTER_VFS_LOG.isDebugEnabled) {
              JUPYTER_VFS_LOG.debug("Failed to open the remote path \"$remotePath\" for $requestor", error)
            }
          }
        }
      }
    }.queue()

    return virtualFileFuture.await()
  }

  fun remotePathToLocalFilePath(path: JupyterRemotePath): Path {
    // Each remote path gets its own location under localFileRoot, after its full path is escaped
    // for local use.
    return localFileRoot.resolve(escapeLocalPathForRemoteUsage(path.fullPath))
  }

  /**
   * Recurses up to the authority first, so every ancestor is registered before the child and
   * passed in as its parent.
   */
  internal suspend fun getOrCreateLocalDirectory(requestor: Any?, remotePath: JupyterRemotePath): JupyterRemoteVirtualFile {
    if (remotePath.isAuthority) {
      return getOrCreateAuthorityDirectory(remotePath.authority)
    }
    val parent: JupyterRemoteVirtualFile? = remotePath.parent?.let { getOrCreateLocalDirectory(requestor, it) }

    val localDirectory = files[remotePath]?.await()
    if (localDirectory != null) {
      // A path registered as a plain file cannot be reused as a directory, so this throws instead
      // of returning it.
      if (!localDirectory.isDirectory) {
        throw IllegalStateException("$localDirectory expected to be a directory, but it isn't.")
      }
      return localDirectory
    }

    val localPath: Path = remotePathToLocalFilePath(remotePath)

    if (JUPYTER_VFS_LOG.isDebugEnabled) {
      JUPYTER_VFS_LOG.debug("Creating (if not exists) the local directory $localPath for \"$remotePath\"")
    }
    localPath.createDirectories()

    val vFile = VfsUtil.findFile(localPath, true) as NewVirtualFile
    val newVirtualFile = JupyterRemoteVirtualFile(this, parent, remotePath, vFile, false, strategy)
    // If a concurrent caller registered this path first, its file is returned after the same
    // directory check and no event is fired.
    files.putIfAbsent(remotePath, CompletableDeferred(newVirtualFile))?.await()?.let {
      if (!it.isDirectory) {
        throw IllegalStateException("$it expected to be a directory, but it isn't.")
      }
      return it
    }

    withContext(myDispatchingContext()) {
      events.fireFileCreatedLocally(requestor, newVirtualFile)
    }

    return newVirtualFile
  }

  internal suspend fun downloadRemoteFileOrDirectory(requestor: Any?, remotePath: JupyterRemotePath, indicator: ProgressIndicator): JupyterRemoteVirtualFile =
    withContext(Dispatchers.IO + scope.coroutineContext) {
      val result = this@JupyterRemoteFileSystem.downloadRemoteFileOrDirectoryInIo(indicator, remotePath)

      if (JUPYTER_VFS_LOG.isDebugEnabled) {
        JUPYTER_VFS_LOG.debug("Have downloaded the remote path \"$remotePath\" for $requestor into \"${result.localFile.toNioPath()}\"")
      }

      return@withContext result
    }

  /**
   * Must match JUPYTER_REMOTE_SCHEME and the name getInstance looks up.
   */
  override fun getProtocol(): String = "jupyter-remote"

  /**
   * Looks only at registered, successfully completed files and never starts a download; an
   * unparsable path gives null.
   */
  override fun findFileByPath(path: String): JupyterRemoteVirtualFile? =
    JupyterRemotePath.parse(path)?.let { files[it]?.let { ref -> ref.getNowIgnoringErrors() } }

  fun findFileByPath(path: JupyterRemotePath): JupyterRemoteVirtualFile? =
    files[path]?.let { it.getNowIgnoringErrors() }

  /**
   * No refresh happens; the result is the same as findFileByPath.
   */
  override fun refreshAndFindFileByPath(path: String): VirtualFile? =
    findFileByPath(path)

  override fun addVirtualFileListener(listener: VirtualFileListener): Unit =
    events.addVirtualFileListener(listener)

  override fun removeVirtualFileListener(listener: VirtualFileListener): Unit =
    events.removeVirtualFileListener(listener)

  override fun deleteFile(requestor: Any?, file: VirtualFile) {
    ApplicationManager.getApplication().assertWriteAccessAllowed()

    check(file is JupyterRemoteVirtualFile)

    // The local part runs synchronously: listeners get the local-deletion event around the log,
    // then the backing local file is deleted.
    runWriteAction {
      events.withFileDeletedLocallyEvent(requestor, file) {
        if (JUPYTER_VFS_LOG.isDebugEnabled) {
          JUPYTER_VFS_LOG.debug("Have started deleting \"${file.remotePath}\" locally. Requestor is $requestor")
        }
      }

      file.localFile.delete(requestor)
    }

    // Server deletion follows asynchronously; registrations are dropped and the remote event fired
    // only after the strategy's delete returns, so a failed delete leaves them registered.
    scope.launch {
      if (JUPYTER_VFS_LOG.isDebugEnabled) {
        JUPYTER_VFS_LOG.debug("Have started deleting \"${file.remotePath}\" remotely. Requestor is $requestor")
      }
      strategy.delete(file.remotePath)

      forgetFileAndChildren(file.remotePath)

      withContext(myDispatchingContext()) {
        events.fireFileDeletedRemotely(file.remotePath)
      }
    }
  }

  /**
   * Removes the entry for the path itself and for each path that isChildOf reports under it.
   */
  private fun forgetFileAndChildren(remotePath: JupyterRemotePath) {
    files.removeAll { path ->
      path == remotePath || path.isChildOf(remotePath)
    }
  }

  /**
   * Removes the registration first; a file that loaded is deleted through the VirtualFile API in a
   * write action, while a missing or failed one is deleted on the server directly and only the
   * remote event is fired.
   */
  suspend fun deleteFileOnClientAndServer(requestor: Any?, remotePath: JupyterRemotePath) {
    val file = files.remove(remotePath)?.let {
      // A failed or cancelled download is treated the same as an unregistered path.
      try {
        it.await()
      }
      catch (e: Throwable) {
        null
      }
    }

    if (file != null) {
      withContext(myDispatchingContext()) {
        runWriteAction {
          file.delete(this@JupyterRemoteFileSystem)
        }
      }
    }
    else {
      if (JUPYTER_VFS_LOG.isDebugEnabled) {
        JUPYTER_VFS_LOG.debug("Have started deleting \"${remotePath}\" remotely. There is no registered local file. Requestor is $requestor")
      }
      withContext(Dispatchers.IO) {
        strategy.delete(remotePath)
      }
      withContext(myDispatchingContext()) {
        events.fireFileDeletedRemotely(remotePath)
      }
    }
  }

  suspend fun reloadRemoteFile(file: JupyterRemoteVirtualFile) {
    // Fetches into a temporary file marked for deletion on exit, so the local copy is overwritten
    // only once the fetch has succeeded.
    val path = FileUtil.createTempFile(file.name,null, true)
    // The fetched kind keeps the downloaded-notebooks registry in step: notebooks are added, while
    // files and directories are removed.
    when (strategy.fetchIntoLocalFile(file.remotePath, path.toPath())) {
      RemoteFileKind.NOTEBOOK -> JupyterDownloadedNotebooksRegistry.getInstance().add(file.remotePath)
      RemoteFileKind.FILE, RemoteFileKind.DIRECTORY -> JupyterDownloadedNotebooksRegistry.getInstance().remove(file.remotePath)
    }
    FileUtil.copyContent(path, file.localFile.toNioPath().toFile())
    // Stamps the current time before a synchronous, non-recursive refresh of the file.
    file.localFile.timeStamp = System.currentTimeMillis()
    file.refresh(false, false)
  }

  protected abstract val localFileRoot: Path

  internal abstract val temporaryDirectory: Path

  /**
   * Does nothing; content from the server is brought in by reloadRemoteFile instead.
   */
  override fun refresh(asynchronous: Boolean) {
  }

  /**
   * Lists only direct children that are already registered and loaded; pending or failed downloads
   * are left out and nothing is asked of the server.
   */
  internal fun getChildren(remotePath: JupyterRemotePath): List<JupyterRemoteVirtualFile> =
    files.directValuesOf(remotePath).mapNotNull { it.getNowIgnoringErrors() }

  override fun isReadOnly(): Boolean = false

  protected override fun copyFile(requestor: Any?, file: VirtualFile, newParent: VirtualFile, copyName: String): VirtualFile {
    TODO("not implemented")
  }

  protected override fun moveFile(requestor: Any?, file: VirtualFile, newParent: VirtualFile) {
    TODO("not implemented")
  }

  protected override fun renameFile(requestor: Any?, file: VirtualFile, newName: String) {
    ApplicationManager.getApplication().assertWriteAccessAllowed()

    check(file is JupyterRemoteVirtualFile)
    val oldRemotePath = file.remotePath
    // The authority root has no parent, which is why it cannot be renamed and why parent!! below
    // holds.
    require(!oldRemotePath.isAuthority)
    val newRemotePath = oldRemotePath.parent!!.resolve(newName)

    // The map is re-keyed inside the local-rename event: the old entry is removed before the new
    // one is inserted, and putIfAbsent keeps any file already registered at the new path.
    events.withFileRenamedLocallyEvent(requestor, file, newName) {
      if (JUPYTER_VFS_LOG.isDebugEnabled) {
        JUPYTER_VFS_LOG.debug("Have started renaming \"${file.remotePath}\" to \"$newRemotePath\" locally. Requestor is $requestor")
      }
      files.remove(oldRemotePath)
      file.remotePath = newRemotePath
      files.putIfAbsent(newRemotePath, CompletableDeferred(file))
    }
    file.localFile.rename(requestor, newName)

    // The server rename runs afterwards on IO; by then file.remotePath already holds the new path,
    // while the strategy receives the old path and the new name.
    scope.launch(Dispatchers.IO) {
      if (JUPYTER_VFS_LOG.isDebugEnabled) {
        JUPYTER_VFS_LOG.debug("Have started renaming \"${file.remotePath}\" to \"$newRemotePath\" remotely. Requestor is $requestor")
      }
      strategy.rename(oldRemotePath, newName)
    }
  }

  protected override fun createChildFile(requestor: Any?, vDir: VirtualFile, fileName: String): VirtualFile {
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    require(vDir is JupyterRemoteVirtualFile)

    val remotePath = vDir.remotePath
    val newRemotePath = remotePath.resolve(fileName)

    val localPath: Path = remotePathToLocalFilePath(newRemotePath)

    if (JUPYTER_VFS_LOG.isDebugEnabled) {
      JUPYTER_VFS_LOG.debug("Creating a local file $localPath for a remote path \"${newRemotePath}\". Requestor is $requestor")
    }
    // Opening and closing an output stream creates an empty local file; no server call is made
    // here.
    localPath.outputStream().close() // File creation.

    val vFile = VfsUtil.findFile(localPath, true) as NewVirtualFile
    val newVirtualFile = JupyterRemoteVirtualFile(this, vDir, newRemotePath, vFile, false, strategy)

    // This coroutine only logs, on the dispatching context.
    scope.launch(myDispatchingContext()) {
      if (JUPYTER_VFS_LOG.isDebugEnabled) {
        JUPYTER_VFS_LOG.debug("Created a local file for \"${newVirtualFile.remotePath}\". Requestor is $requestor")
      }
    }

    // set returns the replaced value; a non-null one means this path was already registered, which
    // is logged as an error and suppresses the event, otherwise listeners hear of the new file at
    // once.
    files.set(newRemotePath, CompletableDeferred(newVirtualFile))?.let {
      // The previous value of the map have been replaced.
      // @formatter:off
      JUPYTER_VFS_LOG.error("Concurrent modification for \"${newRemotePath}\" in createChildFile(). Requestor is $requestor")
      // @formatter:on
    } ?:
      events.fireFileCreatedLocally(requestor, newVirtualFile)

    return newVirtualFile
  }

  protected override fun createChildDirectory(requestor: Any?, vDir: VirtualFile, dirName: String): VirtualFile {
    ApplicationManager.getApplication().assertWriteAccessAllowed()

    require(vDir is JupyterRemoteVirtualFile)
    val remotePath = vDir.remotePath
    val newRemotePath = remotePath.resolve(dirName)

    val localPath: Path = remotePathToLocalFilePath(newRemotePath)

    if (JUPYTER_VFS_LOG.isDebugEnabled) {
      JUPYTER_VFS_LOG.debug("Creating a local directory $localPath for \"${newRemotePath}\"")
    }
    localPath.createDirectories()

    val vFile = VfsUtil.findFile(localPath, true) as NewVirtualFile
    val newVirtualFile = JupyterRemoteVirtualFile(this, vDir, newRemotePath, vFile, false, strategy)

    // The server directory is created asynchronously, and the remote-created event follows only if
    // the strategy call returns without error.
    scope.launch(Dispatchers.IO) {
      strategy.createDirectory(newRemotePath)
      withContext(myDispatchingContext()) {
        events.fireFileCreatedRemotely(newVirtualFile)
      }
    }

    // Same replace check as in createChildFile.
    files.set(newRemotePath, CompletableDeferred(newVirtualFile))?.let {
      // The previous value of the map have been replaced.
      // @formatter:off
      JUPYTER_VFS_LOG.error("Concurrent modification for \"${newRemotePath}\" in createChildFile(). The file have been replaced. Requestor is $requestor")
      // @formatter:on
    } ?:
      events.fireFileCreatedLocally(requestor, newVirtualFile)

    return newVirtualFile
  }

  /**
   * Application-level scope for the coroutines of the file system.
   */
  @Service
  private class MyCoroutineScope : CoroutineScope, Disposable {
    /**
     * Volatile because resetContext swaps the context while other threads launch into the scope.
     */
    @Volatile
    final override var coroutineContext = makeContext()
      private set

    /**
     * A cancelled job rejects new children, so a fresh SupervisorJob is installed after the old
     * one's children are cancelled.
     */
    fun resetContext() {
      cancel(CancellationException("reset"))
      coroutineContext = makeContext()
    }

    override fun dispose() {
      cancel(CancellationException("dispose"))
    }

    /**
     * A SupervisorJob keeps one failing operation from cancelling the others.
     */
    private fun makeContext() = SupervisorJob() + CoroutineName(JupyterRemoteFileSystem::class.java.simpleName)
  }

  /**
   * Context on which listener events are fired.
   */
  abstract fun myDispatchingContext(): CoroutineContext

  @TestOnly
  fun getUnderlyingStrategy(): JupyterRemoteFileStrategy = strategy

  /**
   * Looked up from the application on each access, so every subclass instance shares the same
   * scope.
   */
  private val scope: MyCoroutineScope
    get() = ApplicationManager.getApplication().service()

  companion object {
    // Casts the file system registered as "jupyter-remote", failing with ClassCastException if it
    // is of another type.
    fun getInstance(): JupyterRemoteFileSystem =
      VirtualFileManager.getInstance().getFileSystem("jupyter-remote") as JupyterRemoteFileSystem
  }

  /**
   * Each of these posts the matching event onto the dispatching context and returns at once.
   */
  internal fun _vfs_private_fileCreatedOnServer(virtualFile: JupyterRemoteVirtualFile) {
    scope.launch(myDispatchingContext()) {
      events.fireFileCreatedRemotely(virtualFile)
    }
  }

  internal fun _vfs_private_fileUploadQueued(path: JupyterRemotePath) {
    scope.launch(myDispatchingContext()) {
      events.fireFileUploadQueued(path)
    }
  }

  internal fun _vfs_private_fileUploadFinished(path: JupyterRemotePath) {
    scope.launch(myDispatchingContext()) {
      events.fireFileUploadFinished(path)
    }
  }
}

/**
 * Non-blocking peek: gives null while the Deferred is incomplete or when it failed or was
 * cancelled; await on a completed Deferred returns without suspending, so runBlocking does not
 * wait.
 */
private fun <T> Deferred<T>.getNowIgnoringErrors() = when {
  !isCompleted -> null
  else -> runCatching {
    runBlocking {
      await()
    }
  }.getOrNull()
}

/**
 * Same peek, except that a failed Deferred rethrows its exception.
 */
private fun <T> Deferred<T>.getNow() = if (isCompleted) runBlocking { await() } else null

val JUPYTER_VFS_LOG = Logger.getInstance(JupyterRemoteFileSystem::class.java)
const val JUPYTER_REMOTE_SCHEME = "jupyter-remote"
