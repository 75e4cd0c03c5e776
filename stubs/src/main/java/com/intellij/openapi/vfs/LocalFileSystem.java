// Stand-in for the IDE host's LocalFileSystem: files of the disk, one VirtualFile per path.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.local.CoreLocalVirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class LocalFileSystem {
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

  public VirtualFile findFileByPath(String path) {
    return findFileByNioFile(Path.of(path));
  }

  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }
}
