// Stand-in for the IDE host's PsiFileSystemItemUtil: only what this plug-in calls.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

public final class PsiFileSystemItemUtil {
  private PsiFileSystemItemUtil() {
  }

  /** The path of dst relative to src ("a/b.html"), null when dst is not under src. */
  public static String findRelativePath(com.intellij.psi.PsiFileSystemItem src, com.intellij.psi.PsiFileSystemItem dst) {
    com.intellij.openapi.vfs.VirtualFile from = src.getVirtualFile();
    com.intellij.openapi.vfs.VirtualFile to = dst.getVirtualFile();
    if (from == null || to == null) return null;
    String fromPath = from.getPath();
    String toPath = to.getPath();
    if (toPath.equals(fromPath)) return "";
    // Unlike the IDE, no "../" path is built.
    return toPath.startsWith(fromPath + "/") ? toPath.substring(fromPath.length() + 1) : null;
  }
}
