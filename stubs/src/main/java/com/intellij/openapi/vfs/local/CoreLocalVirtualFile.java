// Stand-in for the IDE host's local file: a VirtualFile over a path on disk.
package com.intellij.openapi.vfs.local;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class CoreLocalVirtualFile extends VirtualFile {
  private final Path myPath;

  public CoreLocalVirtualFile(Path path) {
    myPath = path;
  }

  @Override public String getName() { return myPath.getFileName() == null ? myPath.toString() : myPath.getFileName().toString(); }

  @Override public String getPath() { return myPath.toString().replace('\\', '/'); }

  @Override public boolean isDirectory() { return Files.isDirectory(myPath); }

  @Override
  public VirtualFile getParent() {
    Path parent = myPath.getParent();
    return parent == null ? null : LocalFileSystem.getInstance().findFileByNioFile(parent);
  }

  @Override
  public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    try (Stream<Path> children = Files.list(myPath)) {
      return children.sorted().map(p -> LocalFileSystem.getInstance().findFileByNioFile(p)).toArray(VirtualFile[]::new);
    }
    catch (IOException e) {
      return EMPTY_ARRAY;
    }
  }

  @Override
  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myPath);
  }
}
