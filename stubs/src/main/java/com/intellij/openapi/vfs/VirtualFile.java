// Stand-in for the IDE host's VirtualFile: only what this plug-in calls or overrides.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
  public static final String PROP_NAME = "name";

  public abstract String getName();

  public abstract String getPath();

  public abstract boolean isDirectory();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte[] contentsToByteArray() throws IOException;

  /** The stand-in reads every file as UTF-8. */
  public java.nio.charset.Charset getCharset() {
    return java.nio.charset.StandardCharsets.UTF_8;
  }

  public boolean isValid() {
    return true;
  }

  public boolean exists() {
    return isValid();
  }

  public String getUrl() {
    // Always builds a file URL from the path, while the IDE takes the protocol from the file's own
    // file system.
    return "file://" + getPath();
  }

  public VirtualFileSystem getFileSystem() {
    // Null in this stub, unlike the IDE, where every file has a file system; delete, rename and
    // createChildData work only where a subclass such as CoreLocalVirtualFile overrides this.
    return null;
  }

  public String getCanonicalPath() {
    return getPath();
  }

  public Path toNioPath() {
    return Path.of(getPath());
  }

  public boolean isWritable() {
    return false;
  }

  public long getTimeStamp() {
    return 0;
  }

  public long getModificationStamp() {
    return 0;
  }

  public long getModificationCount() {
    return getModificationStamp();
  }

  public long getLength() {
    try {
      return contentsToByteArray().length;
    }
    catch (IOException e) {
      return 0;
    }
  }

  public InputStream getInputStream() throws IOException {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    throw new IOException("not writable: " + getPath());
  }

  public final OutputStream getOutputStream(Object requestor) throws IOException {
    return getOutputStream(requestor, -1, -1);
  }

  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    // Runs the callback at once on the calling thread and rereads nothing, whereas the IDE first
    // refreshes the file from disk.
    if (postRunnable != null) postRunnable.run();
  }

  public void refresh(boolean asynchronous, boolean recursive) {
    refresh(asynchronous, recursive, null);
  }

  public void delete(Object requestor) throws IOException {
    getFileSystem().deleteFile(requestor, this);
  }

  public void rename(Object requestor, String newName) throws IOException {
    getFileSystem().renameFile(requestor, this, newName);
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    return getFileSystem().createChildFile(requestor, this, name);
  }

  /** The child of that name, made as a new empty file where there is none. */
  public VirtualFile findOrCreateChildData(Object requestor, String name) throws java.io.IOException {
    VirtualFile child = findChild(name);
    return child != null ? child : createChildData(requestor, name);
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }

  public String getPresentableUrl() {
    return getPath();
  }
}
