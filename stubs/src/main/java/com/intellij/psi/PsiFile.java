// Stand-in for the IDE host's PsiFile: only what this plug-in calls or overrides.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  FileViewProvider getViewProvider();

  FileType getFileType();

  default String getName() {
    return getViewProvider().getVirtualFile().getName();
  }

  default VirtualFile getVirtualFile() {
    return getViewProvider().getVirtualFile();
  }

  default PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile() == null ? null : getVirtualFile().getParent();
    return parent == null ? null : getViewProvider().getManager().findDirectory(parent);
  }

  default PsiFile getOriginalFile() {
    return this;
  }
}
