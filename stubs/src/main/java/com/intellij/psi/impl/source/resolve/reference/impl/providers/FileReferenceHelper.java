// Stand-in for the IDE host's FileReferenceHelper: helps file references find their contexts (nothing here).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

public class FileReferenceHelper {
  /** The helpers registered (com.intellij.psi.fileReferenceHelper). */
  public static final com.intellij.openapi.extensions.ExtensionPointName<FileReferenceHelper> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.psi.fileReferenceHelper");

  public java.util.Collection<com.intellij.psi.PsiFileSystemItem> getContexts(com.intellij.openapi.project.Project project,
                                                                            com.intellij.openapi.vfs.VirtualFile file) {
    return java.util.List.of();
  }

  public java.util.Collection<com.intellij.psi.PsiFileSystemItem> getRoots(com.intellij.openapi.module.Module module) {
    return java.util.List.of();
  }

  /**
   * Declines every file, unlike the IDE's abstract class, where each helper decides isMine.
   */
  public boolean isMine(com.intellij.openapi.project.Project project, com.intellij.openapi.vfs.VirtualFile file) {
    return false;
  }

  public static com.intellij.psi.PsiFileSystemItem getPsiFileSystemItem(com.intellij.psi.PsiManager manager,
                                                                      com.intellij.openapi.vfs.VirtualFile file) {
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }
}
