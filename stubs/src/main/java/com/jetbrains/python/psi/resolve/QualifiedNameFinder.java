// Stand-in for the host Python plug-in's QualifiedNameFinder: the name a file is imported by, from the project folder
// (the stand-in's one import root), else from the innermost folder of the interpreter's import path holding it.
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.QualifiedName;
import java.util.Arrays;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.psi.PsiElement;

public final class QualifiedNameFinder {
  private QualifiedNameFinder() {
  }

  public static QualifiedName findShortestImportableQName(PsiFileSystemItem item) {
    VirtualFile root = item.getProject().getBaseDir();
    VirtualFile file = item instanceof PsiFile psiFile ? psiFile.getVirtualFile() : null;
    String path = VfsUtil.findRelativePath(root, file, '/');
    if ((path == null || path.startsWith("..")) && file != null) path = libraryPath(item.getProject(), file);
    if (path == null || path.startsWith("..")) return null;
    path = path.endsWith(".py") ? path.substring(0, path.length() - 3) : path;
    if (path.endsWith("/__init__")) path = path.substring(0, path.length() - "/__init__".length());
    return QualifiedName.fromComponents(Arrays.asList(path.split("/")));
  }
  /** The name the module holding the element is imported by (from the project folder). */
  public static QualifiedName findCanonicalImportPath(PsiElement symbol, PsiElement foothold) {
    // The foothold and the canonical path providers are ignored here; the host lets registered
    // PyCanonicalPathProvider extensions rewrite the path.
    PsiFile file = symbol.getContainingFile();
    return file == null ? null : findShortestImportableQName(file);
  }

  public static String findShortestImportableName(PsiElement foothold, VirtualFile file) {
    VirtualFile root = foothold.getProject().getBaseDir();
    String path = root == null ? null : VfsUtilCore.getRelativePath(file, root);
    if (path == null) path = libraryPath(foothold.getProject(), file);
    if (path == null) return null;
    if (path.endsWith("/__init__.py")) path = path.substring(0, path.length() - "/__init__.py".length());
    else if (path.endsWith(".py")) path = path.substring(0, path.length() - 3);
    return path.replace('/', '.');
  }

  public static String findShortestImportableName(com.intellij.openapi.module.Module module, VirtualFile file) {
    VirtualFile root = module.getProject().getBaseDir();
    String path = root == null ? null : VfsUtilCore.getRelativePath(file, root);
    if (path == null) path = libraryPath(module.getProject(), file);
    if (path == null) return null;
    if (path.endsWith("/__init__.py")) path = path.substring(0, path.length() - "/__init__.py".length());
    else if (path.endsWith(".py")) path = path.substring(0, path.length() - 3);
    return path.replace('/', '.');
  }

  /** The file's path from the innermost folder of the project interpreter's import path that holds it. */
  private static String libraryPath(com.intellij.openapi.project.Project project, VirtualFile file) {
    String path = null;
    for (VirtualFile root : com.jetbrains.python.psi.impl.PyTargetExpressionImpl.importRoots(project)) {
      String relative = VfsUtilCore.getRelativePath(file, root);
      if (relative != null && (path == null || relative.length() < path.length())) path = relative;
    }
    return path;
  }
}
