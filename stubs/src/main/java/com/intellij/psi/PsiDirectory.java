// Stand-in for the IDE host's PsiDirectory: a folder as PSI; its children are its files and sub-folders.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.List;

public class PsiDirectory implements PsiFileSystemItem {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectory(PsiManager manager, VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  public VirtualFile getVirtualFile() { return myFile; }

  public PsiDirectory findSubdirectory(String name) {
    VirtualFile child = myFile.findChild(name);
    return child != null && child.isDirectory() ? myManager.findDirectory(child) : null;
  }

  @Override public String getName() { return myFile.getName(); }

  @Override public ASTNode getNode() { return null; }

  public PsiDirectory getParentDirectory() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  public PsiFile findFile(String name) {
    VirtualFile child = myFile.findChild(name);
    return child != null && !child.isDirectory() ? myManager.findFile(child) : null;
  }

  public PsiFile[] getFiles() {
    List<PsiFile> result = new ArrayList<>();
    for (PsiElement child : getChildren()) {
      if (child instanceof PsiFile) result.add((PsiFile)child);
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override
  public PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiElement psi = child.isDirectory() ? myManager.findDirectory(child) : myManager.findFile(child);
      if (psi != null) result.add(psi);
    }
    return result.toArray(EMPTY_ARRAY);
  }
}
