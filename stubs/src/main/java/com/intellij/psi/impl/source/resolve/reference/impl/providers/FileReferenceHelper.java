// Stand-in for the IDE host's FileReferenceHelper: helps file references find their contexts (nothing here).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

public class FileReferenceHelper {

  public static com.intellij.psi.PsiFileSystemItem getPsiFileSystemItem(com.intellij.psi.PsiManager manager,
                                                                      com.intellij.openapi.vfs.VirtualFile file) {
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }
}
