// Stand-in for the IDE host's LocalFileSystem: files of the disk, one VirtualFile per path.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.local.CoreLocalVirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  private final Map<Path, VirtualFile> myFiles = new HashMap<>();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  public synchronized VirtualFile findFileByNioFile(Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    if (!Files.exists(normalized)) return null;
    return myFiles.computeIfAbsent(normalized, CoreLocalVirtualFile::new);
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    return findFileByNioFile(Path.of(path));
  }

  @Override
  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }

  public VirtualFile findFileByIoFile(java.io.File file) {
    return findFileByNioFile(file.toPath());
  }

  public VirtualFile refreshAndFindFileByIoFile(java.io.File file) {
    return findFileByNioFile(file.toPath());
  }

  @Override
  public String getProtocol() {
    return "file";
  }

  @Override
  public void addVirtualFileListener(VirtualFileListener listener) {
  }

  @Override
  public void removeVirtualFileListener(VirtualFileListener listener) {
  }

  @Override
  public void refresh(boolean asynchronous) {
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  protected void deleteFile(Object requestor, VirtualFile file) throws java.io.IOException {
    throw new java.io.IOException("not supported");
  }

  @Override
  protected void moveFile(Object requestor, VirtualFile file, VirtualFile newParent) throws java.io.IOException {
    throw new java.io.IOException("not supported");
  }

  @Override
  protected void renameFile(Object requestor, VirtualFile file, String newName) throws java.io.IOException {
    throw new java.io.IOException("not supported");
  }

  @Override
  protected VirtualFile createChildFile(Object requestor, VirtualFile vDir, String fileName) throws java.io.IOException {
    throw new java.io.IOException("not supported");
  }

  @Override
  protected VirtualFile createChildDirectory(Object requestor, VirtualFile vDir, String dirName) throws java.io.IOException {
    throw new java.io.IOException("not supported");
  }

  @Override
  protected VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile newParent, String copyName) throws java.io.IOException {
    throw new java.io.IOException("not supported");
  }
}
