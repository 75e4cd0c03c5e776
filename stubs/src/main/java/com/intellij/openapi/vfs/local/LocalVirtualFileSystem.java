// Stand-in for the IDE host's local file system as a VirtualFileSystem (what a local file's getFileSystem() gives):
// finds files by path through LocalFileSystem; changes to the disk go through the files themselves.
package com.intellij.openapi.vfs.local;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileSystem;

final class LocalVirtualFileSystem extends VirtualFileSystem {
  static final LocalVirtualFileSystem INSTANCE = new LocalVirtualFileSystem();

  @Override public String getProtocol() { return "file"; }
  @Override public VirtualFile findFileByPath(String path) { return LocalFileSystem.getInstance().findFileByPath(path); }
  @Override public VirtualFile refreshAndFindFileByPath(String path) { return findFileByPath(path); }
  /**
   * Listeners are dropped and refresh does nothing here; the IDE's local file system keeps them
   * and rereads the disk.
   */
  @Override public void addVirtualFileListener(VirtualFileListener listener) { }
  @Override public void removeVirtualFileListener(VirtualFileListener listener) { }
  @Override public void refresh(boolean asynchronous) { }
  @Override public boolean isReadOnly() { return false; }
  @Override
  protected void deleteFile(Object requestor, VirtualFile file) throws java.io.IOException {
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(file.toNioPath())) {
      for (java.nio.file.Path path : paths.sorted(java.util.Comparator.reverseOrder()).toList()) java.nio.file.Files.delete(path);
    }
  }

  /**
   * Moving, renaming, making folders and copying throw here, while the IDE's local file system
   * does them on disk.
   */
  @Override protected void moveFile(Object requestor, VirtualFile file, VirtualFile newParent) { throw new UnsupportedOperationException(); }
  @Override protected void renameFile(Object requestor, VirtualFile file, String newName) { throw new UnsupportedOperationException(); }
  @Override
  protected VirtualFile createChildFile(Object requestor, VirtualFile vDir, String fileName) throws java.io.IOException {
    return LocalFileSystem.getInstance().findFileByNioFile(java.nio.file.Files.createFile(vDir.toNioPath().resolve(fileName)));
  }

  @Override protected VirtualFile createChildDirectory(Object requestor, VirtualFile vDir, String dirName) { throw new UnsupportedOperationException(); }
  @Override protected VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile newParent, String copyName) { throw new UnsupportedOperationException(); }
}
