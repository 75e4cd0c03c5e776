// Stand-in for the IDE host's VfsUtil: only what this plug-in calls.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public final class VfsUtil {
  private VfsUtil() {
  }

  public static VirtualFile findFile(Path file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(file);
  }
}
