// Stand-in for the IDE host's FilenameIndex: files of the scope's project folder found by name.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Files are found by name only under the project's base folder, and the scope is used just to
 * reach the project. A file outside a files scope is still returned here, whereas the IDE's index
 * keeps to the scope's files, libraries included.
 */
public final class FilenameIndex {
  public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    VirtualFile base = scope.getProject().getBaseDir();
    if (base != null) collect(base, name, result);
    return result;
  }

  private static void collect(VirtualFile dir, String name, List<VirtualFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) collect(child, name, result);
      else if (child.getName().equals(name)) result.add(child);
    }
  }

  public static com.intellij.psi.PsiFile[] getFilesByName(com.intellij.openapi.project.Project project, String name, GlobalSearchScope scope) {
    List<com.intellij.psi.PsiFile> result = new ArrayList<>();
    for (VirtualFile file : getVirtualFilesByName(name, scope)) {
      com.intellij.psi.PsiFile psi = com.intellij.psi.PsiManager.getInstance(project).findFile(file);
      if (psi != null) result.add(psi);
    }
    return result.toArray(com.intellij.psi.PsiFile.EMPTY_ARRAY);
  }
}
