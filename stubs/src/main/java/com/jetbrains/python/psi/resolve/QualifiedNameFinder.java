// Stand-in for the host Python plug-in's QualifiedNameFinder: a file's dotted module name under the project root.
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

public class QualifiedNameFinder {
  public static String findShortestImportableName(PsiElement foothold, VirtualFile file) {
    VirtualFile root = foothold.getProject().getBaseDir();
    String path = root == null ? null : VfsUtilCore.getRelativePath(file, root);
    if (path == null) return null;
    if (path.endsWith("/__init__.py")) path = path.substring(0, path.length() - "/__init__.py".length());
    else if (path.endsWith(".py")) path = path.substring(0, path.length() - 3);
    return path.replace('/', '.');
  }
}
