// Stand-in for the IDE host's PsiFile: only what this plug-in calls or overrides.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem, com.intellij.openapi.util.UserDataHolder {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  FileViewProvider getViewProvider();

  FileType getFileType();

  default String getName() {
    return getViewProvider().getVirtualFile().getName();
  }

  default VirtualFile getVirtualFile() {
    return getViewProvider().getVirtualFile();
  }

  /** Opens the file in an editor; no editor opens in the stand-in. */
  default void navigate(boolean requestFocus) {
  }

  /** A file's parent is its folder. */
  @Override
  default PsiDirectory getParent() {
    return getContainingDirectory();
  }

  default PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile() == null ? null : getVirtualFile().getParent();
    return parent == null ? null : getViewProvider().getManager().findDirectory(parent);
  }

  default PsiFile getOriginalFile() {
    return this;
  }

  default long getModificationStamp() {
    com.intellij.openapi.vfs.VirtualFile file = getVirtualFile();
    return file == null ? 0 : file.getModificationStamp();
  }
}
