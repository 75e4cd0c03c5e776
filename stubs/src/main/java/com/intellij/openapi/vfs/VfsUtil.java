// Stand-in for the IDE host's VfsUtil: only what this plug-in calls.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public final class VfsUtil {
  private VfsUtil() {
  }

  /** The path of dst relative to the folder src, with the given separator; null where there is none. */
  public static String findRelativePath(VirtualFile src, VirtualFile dst, char separatorChar) {
    if (src == null || dst == null) return null;
    String relative = java.nio.file.Path.of(src.getPath()).relativize(java.nio.file.Path.of(dst.getPath())).toString();
    return relative.replace(java.io.File.separatorChar, separatorChar);
  }

  public static VirtualFile findFile(Path file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(file);
  }

  /** The file and every file and folder under it. */
  public static java.util.List<VirtualFile> collectChildrenRecursively(VirtualFile root) {
    java.util.List<VirtualFile> result = new java.util.ArrayList<>();
    VfsUtilCore.processFilesRecursively(root, file -> result.add(file));
    return result;
  }
}
