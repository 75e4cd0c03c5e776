// Stand-in for the IDE host's VfsUtil: only what this plug-in calls.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public final class VfsUtil {
  private VfsUtil() {
  }

  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    return VfsUtilCore.isAncestor(ancestor, file, strict);
  }

  public static String loadText(VirtualFile file) throws java.io.IOException {
    return new String(file.contentsToByteArray(), java.nio.charset.StandardCharsets.UTF_8);
  }

  public static VirtualFile findFileByIoFile(java.io.File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  /** The folder and everything under it. */
  public static java.util.List<VirtualFile> collectChildrenRecursively(VirtualFile root) {
    java.util.List<VirtualFile> result = new java.util.ArrayList<>();
    result.add(root);
    if (root.isDirectory()) for (VirtualFile child : root.getChildren()) result.addAll(collectChildrenRecursively(child));
    return result;
  }

  /** The path of dst relative to the folder src, with the given separator; null where there is none. */
  public static String findRelativePath(VirtualFile src, VirtualFile dst, char separatorChar) {
    if (src == null || dst == null) return null;
    String relative = java.nio.file.Path.of(src.getPath()).relativize(java.nio.file.Path.of(dst.getPath())).toString();
    return relative.replace(java.io.File.separatorChar, separatorChar);
  }

  /** The folder at the path, made with its missing parents. */
  public static VirtualFile createDirectoryIfMissing(String directoryPath) throws java.io.IOException {
    return LocalFileSystem.getInstance().findFileByNioFile(java.nio.file.Files.createDirectories(Path.of(directoryPath)));
  }

  /** The folder at the path relative to parent, made with its missing parents. */
  public static VirtualFile createDirectoryIfMissing(VirtualFile parent, String relativePath) throws java.io.IOException {
    return createDirectoryIfMissing(Path.of(parent.getPath(), relativePath).toString());
  }

  public static VirtualFile findFile(Path file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(file);
  }
}
