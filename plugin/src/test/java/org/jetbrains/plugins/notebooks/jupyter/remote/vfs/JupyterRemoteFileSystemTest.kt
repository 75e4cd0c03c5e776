/*
 * Drives JupyterRemoteFileSystem against ServerFiles, which keeps file contents in a map by remote
 * path and queues each upload. TestFileSystem puts local copies and downloads under the JUnit temp
 * folder and dispatches on Dispatchers.Unconfined. The open helper puts content on the server,
 * opens it as a virtual file and checks that it can be found again. Content changes are made by
 * writing a local copy and then publishing a VFS_CHANGES event. The last test uses the file system
 * registered as jupyter-remote instead, over the folder that the jupyter.server.root property
 * names.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.jetbrains.pythonpro.HostFixture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/** The remote file system of the plug-in over a server that a map plays, its files opened as the host opens them. */
class JupyterRemoteFileSystemTest {
  /**
   * JUnit injects a new temp folder before each test, and by default each test runs on a new
   * instance, so the server map is not shared between tests either.
   */
  @TempDir
  lateinit var root: Path

  private val server = ServerFiles()

  private fun open(name: String, content: String): JupyterRemoteVirtualFile {
    HostFixture.project()
    val path = JupyterRemotePath.get("server", name)
    // The content must be in place before the file is opened, because fetchIntoLocalFile reads it
    // with getValue, which throws for a missing path.
    server.contents[path] = content
    // Each call builds a new file system. Two files opened in one test come from separate
    // instances over the same temp folder.
    val fileSystem = TestFileSystem(server, root)
    val file = runBlocking { fileSystem.openAsVirtualFile(path, this@JupyterRemoteFileSystemTest) }
    assertSame(file, fileSystem.findFileByPath("server/$name"))
    // The parent must list exactly this one file.
    assertEquals(listOf(file), file.parent!!.children.toList())
    return file
  }

  @Test
  fun documentFollowsContentChangeOfLocalCopy() {
    val file = open("notes.txt", "old")
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    // The document is made read-only before the reload, so the last assertion shows that the flag
    // survives the reload.
    document.setReadOnly(true)

    // The local copy is written directly, outside the VFS, and only then is the change announced.
    Files.writeString(file.localFile.toNioPath(), "new")
    contentChanged(file)

    assertEquals("new", document.text)
    assertFalse(document.isWritable, "read-only again after the reload")
  }

  @Test
  fun failedReloadKeepsDocumentAndTheBatchGoesOn() {
    // The lost file's local copy is deleted, so its reload fails. The other file in the same event
    // must still reload.
    val lost = open("lost.txt", "kept")
    val other = open("other.txt", "old")
    val lostDocument = FileDocumentManager.getInstance().getDocument(lost)!!
    lostDocument.setReadOnly(true)
    val otherDocument = FileDocumentManager.getInstance().getDocument(other)!!

    Files.delete(lost.localFile.toNioPath())
    Files.writeString(other.localFile.toNioPath(), "new")
    contentChanged(lost, other)

    // A failed reload keeps the old text and the read-only flag.
    assertEquals("kept", lostDocument.text)
    assertFalse(lostDocument.isWritable)
    assertEquals("new", otherDocument.text)
  }

  /**
   * syncPublisher delivers the single after-call, with one event per file and a null requestor, to
   * the listeners before it returns.
   */
  private fun contentChanged(vararg files: JupyterRemoteVirtualFile) =
    ApplicationManager.getApplication().messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
      .after(files.map { VFileContentChangeEvent(null, it.localFile, 0, 1) })

  @Test
  fun writesAreUploadedAndNewerContentEatsQueuedOlder() {
    val file = open("plot.ipynb", "v0")
    for (text in listOf("v1", "v2")) {
      // Two writes in a row through getOutputStream.
      file.getOutputStream(this).use { it.write(text.toByteArray()) }
    }

    // The first upload taken from the queue within ten seconds must be v2 with the isNotebook flag
    // true. So v1 did not reach the server before v2.
    assertEquals("v2" to true, server.uploads.poll(10, TimeUnit.SECONDS), "only the newer content is uploaded, as a notebook")
    assertEquals("v2", String(file.contentsToByteArray()))
    assertEquals("v2", server.contents[file.remotePath])
  }

  @Test
  fun registeredFileSystemDownloadsAndSavedDocumentIsUploaded() {
    HostFixture.project()
    Files.createDirectories(root.resolve("server/work"))
    Files.writeString(root.resolve("server/work/a.ipynb"), "{}")
    // The stored property sets the folder that onServer in the registered file system resolves
    // each remote file against, so work/a.ipynb lands under root/server.
    System.setProperty("jupyter.server.root", root.resolve("server").toString())
    val fileSystem = VirtualFileManager.getInstance().getFileSystem("jupyter-remote") as JupyterRemoteFileSystem
    // host:8888 is only the authority; the file lands at server/work/a.ipynb under the temp
    // folder.
    val file = runBlocking { fileSystem.openAsVirtualFile(JupyterRemotePath.get("host:8888", "work", "a.ipynb")) }
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    document.setText("{\"cells\": []}")
    FileDocumentManager.getInstance().saveDocument(document)

    // Polls up to 100 times, 100 ms apart (about ten seconds), and returns as soon as the server's
    // file matches. The upload may finish after saveDocument returns.
    for (i in 1..100) if (Files.readString(root.resolve("server/work/a.ipynb")) == document.text) return else Thread.sleep(100)
    // Reached only after the polling runs out; it reports what the server's file holds.
    assertEquals(document.text, Files.readString(root.resolve("server/work/a.ipynb")), "the server's file after the upload")
  }

  /** The Jupyter server: contents by remote path, and each upload with whether it went as a notebook. */
  private class ServerFiles : JupyterRemoteFileStrategy {
    val contents = ConcurrentHashMap<JupyterRemotePath, String>()
    val uploads = LinkedBlockingQueue<Pair<String, Boolean>>()

    /**
     * Runs the handler on an in-memory stream, then stores the UTF-8 text as the new content. It
     * also queues the text with the notebook flag, so the queue keeps the order of uploads.
     */
    override fun fileWriter(remotePath: JupyterRemotePath, isNotebook: Boolean, handler: (OutputStream) -> Unit) {
      val out = ByteArrayOutputStream()
      handler(out)
      contents[remotePath] = out.toString(Charsets.UTF_8)
      uploads.add(out.toString(Charsets.UTF_8) to isNotebook)
    }

    /**
     * The kind depends only on the .ipynb ending; this server never reports a directory. The !! on
     * name fails for a path that has no name.
     */
    override suspend fun fetchIntoLocalFile(remotePath: JupyterRemotePath, localPath: Path): RemoteFileKind {
      Files.writeString(localPath, contents.getValue(remotePath))
      return if (remotePath.name!!.endsWith(".ipynb")) RemoteFileKind.NOTEBOOK else RemoteFileKind.FILE
    }

    /**
     * Deleting, renaming and creating folders throw, so any test that reaches them fails.
     */
    override suspend fun delete(remotePath: JupyterRemotePath) = throw UnsupportedOperationException()

    override suspend fun rename(oldPath: JupyterRemotePath, newName: String) = throw UnsupportedOperationException()

    override suspend fun createDirectory(remotePath: JupyterRemotePath) = throw UnsupportedOperationException()

    /**
     * Notebook status comes from the registry of downloaded notebooks, not from the file name.
     */
    override fun virtualFileIsNotebook(virtualFile: JupyterRemoteVirtualFile) =
      JupyterDownloadedNotebooksRegistry.getInstance().contains(virtualFile.remotePath)
  }

  /**
   * Local copies go under files and downloads under downloads, both in the temp folder. Unconfined
   * runs each coroutine on the calling thread until its first suspension.
   */
  private class TestFileSystem(strategy: JupyterRemoteFileStrategy, root: Path) : JupyterRemoteFileSystem(strategy) {
    override val localFileRoot: Path = root.resolve("files")
    override val temporaryDirectory: Path = root.resolve("downloads")
    override fun myDispatchingContext(): CoroutineContext = Dispatchers.Unconfined
  }
}
