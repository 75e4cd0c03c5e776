// Stand-in for the IDE host's PsiFileSystemItem: a file or a directory as PSI; a visitor visits it as one.
package com.intellij.psi;

public interface PsiFileSystemItem extends NavigatablePsiElement, PsiNamedElement {
  String getName();

  com.intellij.openapi.vfs.VirtualFile getVirtualFile();

  default void accept(PsiElementVisitor visitor) {
    if (this instanceof PsiDirectory directory) visitor.visitDirectory(directory);
    else if (this instanceof PsiFile file) visitor.visitFile(file);
    else visitor.visitElement(this);
  }

  @Override
  PsiFileSystemItem getParent();

  /** Gives each child file or folder to the processor until it returns false. */
  default boolean processChildren(com.intellij.psi.search.PsiElementProcessor<PsiFileSystemItem> processor) {
    for (PsiElement child : getChildren()) {
      if (child instanceof PsiFileSystemItem && !processor.execute((PsiFileSystemItem)child)) return false;
    }
    return true;
  }
}
