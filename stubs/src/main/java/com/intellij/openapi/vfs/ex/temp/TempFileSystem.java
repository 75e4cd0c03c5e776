// Stand-in for the IDE host's TempFileSystem: only what this plug-in calls (the in-memory file system of the host's
// own tests; none is used here, so it finds nothing).
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public class TempFileSystem extends LocalFileSystem {
  private static final TempFileSystem INSTANCE = new TempFileSystem();

  public static TempFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    return null;
  }
}
