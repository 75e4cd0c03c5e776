// Stand-in for the IDE host's VfsUtilCore: path relations and walks over virtual files.
package com.intellij.openapi.vfs;

public class VfsUtilCore {
  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    VirtualFile f = strict ? file.getParent() : file;
    while (f != null) {
      if (f.equals(ancestor)) return true;
      f = f.getParent();
    }
    return false;
  }

  /** The file or one of its folders is one of the roots. */
  public static boolean isUnder(VirtualFile file, java.util.Set<VirtualFile> roots) {
    for (VirtualFile f = file; f != null; f = f.getParent()) {
      if (roots.contains(f)) return true;
    }
    return false;
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    String rel = file.getPath().substring(ancestor.getPath().length());
    if (rel.startsWith("/")) rel = rel.substring(1);
    return rel.replace('/', separator);
  }

  public static VirtualFile getCommonAncestor(VirtualFile file1, VirtualFile file2) {
    for (VirtualFile f = file1; f != null; f = f.getParent()) {
      if (isAncestor(f, file2, false)) return f;
    }
    return null;
  }

  public static boolean processFilesRecursively(VirtualFile root, com.intellij.util.Processor<? super VirtualFile> processor) {
    if (!processor.process(root)) return false;
    if (root.isDirectory()) {
      for (VirtualFile child : root.getChildren()) {
        if (!processFilesRecursively(child, processor)) return false;
      }
    }
    return true;
  }

  public static VirtualFileVisitor.Result visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor) {
    return visitor.walk(file, 0);
  }
}
