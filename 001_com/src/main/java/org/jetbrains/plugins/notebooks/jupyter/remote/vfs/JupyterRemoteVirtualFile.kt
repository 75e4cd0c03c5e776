/*
 * Presents a local NewVirtualFile as a node of the Jupyter remote file system. Content, length,
 * timestamps, id and validity come from the local file, while name, parent, children and file
 * system come from remotePath and the tree of wrappers. The tree is rooted at authority nodes,
 * which have neither a parent nor a name. Writes go through UploadingOutputStream, which is handed
 * this file's shared createdOnServer flag and its strategy. Constructing a wrapper registers it on
 * the local file so it can be looked up from there.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

class JupyterRemoteVirtualFile(val jupyterRemoteFileSystem: JupyterRemoteFileSystem,
                               val jupyterRemoteParent: JupyterRemoteVirtualFile?,
                               var remotePath: JupyterRemotePath,
                               val localFile: NewVirtualFile,
                               createdOnServer: Boolean,
                               private val strategy: JupyterRemoteFileStrategy) :
  VirtualFile(), VirtualFileWithId {

  /**
   * The same AtomicBoolean instance goes to every output stream, so the streams and
   * isCreatedOnServer see one shared state.
   */
  private val createdOnServer = AtomicBoolean(createdOnServer)

  init {
    // A file is either an authority node (no parent, null name) or a regular node (parent and
    // name); mixing the two fails the assertion when assertions are enabled.
    assert((jupyterRemoteParent == null) == (remotePath.name == null)) {
      "Every ${javaClass.name} can be either an authority node (without a parent and with empty file name, means root of some server) " +
      "or a regular file node (with a parent and with non-empty file name)"
    }
    // The parent's path must equal remotePath.parent; for an authority node both sides are null.
    assert(jupyterRemoteParent?.remotePath == remotePath.parent) {
      "jupyterRemoteParent?.remotePath (\"${jupyterRemoteParent?.remotePath}\") != remotePath.parent (\"${remotePath.parent}\")"
    }
    // A later wrapper built over the same local file replaces this mapping.
    localFile.putUserData(JUPYTER_REMOTE_VIRTUAL_FILE_KEY, this)
  }

  fun isCreatedOnServer() = createdOnServer.get()

  override fun getLength(): Long = localFile.length

  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
    localFile.refresh(asynchronous, recursive, postRunnable)
  }

  override fun getFileSystem(): VirtualFileSystem {
    return jupyterRemoteFileSystem
  }

  override fun getCanonicalPath(): String? {
    return localFile.canonicalPath
  }

  override fun getPath(): String {
    return localFile.path
  }

  override fun isWritable(): Boolean = localFile.isWritable

  override fun isDirectory(): Boolean = localFile.isDirectory

  override fun getTimeStamp(): Long = localFile.timeStamp

  override fun getName(): String {
    // Taken from the remote path, not the local file, so reassigning remotePath renames the node
    // without touching localFile.
    return remotePath.fullPathParts.last()
  }

  override fun contentsToByteArray(): ByteArray {
    return localFile.contentsToByteArray()
  }

  override fun isValid(): Boolean = localFile.isValid

  override fun getInputStream(): InputStream {
    return localFile.inputStream
  }

  override fun getParent(): VirtualFile? {
    return jupyterRemoteParent
  }

  /**
   * Children are looked up in the file system by remotePath rather than read from the local file's
   * children.
   */
  override fun getChildren(): Array<VirtualFile> = jupyterRemoteFileSystem.getChildren(remotePath).toTypedArray()

  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
    // Each call opens a fresh local stream and wraps it.
    return UploadingOutputStream(requestor, this, localFile.getOutputStream(requestor, newModificationStamp, newTimeStamp), createdOnServer, strategy)
  }

  override fun getModificationStamp(): Long {
    return localFile.modificationStamp
  }

  override fun getModificationCount(): Long = localFile.modificationCount

  override fun getId(): Int {
    return localFile.id
  }

  /**
   * Equality and hashCode both use the local file id, so two wrappers over the same local file are
   * equal.
   */
  override fun equals(other: Any?): Boolean {
    return this === other || other is JupyterRemoteVirtualFile && id == other.id
  }

  override fun hashCode(): Int {
    return id
  }

  /**
   * Every key is stored on the wrapper; only the two keys whose toString matches are also copied
   * to localFile, so code working on the local file sees them.
   */
  override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
    super.putUserData(key, value)

    // Notebook editor keys are mirrored onto the backing local file
    key
      .toString().takeIf {
        it == "JUPYTER_EDITOR_KEY" ||
        it == "NOTEBOOK_VIRTUAL_FILE_KEY"
      }
      ?.let {
        localFile.putUserData(key, value)
      }
  }
}

val JUPYTER_REMOTE_VIRTUAL_FILE_KEY = Key.create<JupyterRemoteVirtualFile>("JUPYTER_REMOTE_VIRTUAL_FILE")
