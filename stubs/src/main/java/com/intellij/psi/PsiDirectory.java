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

  /** One folder is one PSI directory, as the host's cached ones are. */
  @Override public boolean equals(Object o) { return o instanceof PsiDirectory && myFile.equals(((PsiDirectory)o).myFile); }

  @Override public int hashCode() { return myFile.hashCode(); }

  @Override public PsiManager getManager() { return myManager; }

  @Override public String getName() { return myFile.getName(); }

  @Override public ASTNode getNode() { return null; }

  @Override
  public PsiDirectory getParent() {
    return getParentDirectory();
  }

  public PsiDirectory getParentDirectory() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  public PsiDirectory findSubdirectory(String name) {
    VirtualFile child = myFile.findChild(name);
    return child != null && child.isDirectory() ? myManager.findDirectory(child) : null;
  }

  /** A new folder on disk in this one. */
  public PsiDirectory createSubdirectory(String name) {
    try {
      // An existing folder is given back here, where the host's throws
      // IncorrectOperationException.
      java.nio.file.Path folder = java.nio.file.Files.createDirectories(java.nio.file.Path.of(myFile.getPath(), name));
      return myManager.findDirectory(com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByNioFile(folder));
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
  }

  /** A new empty file on disk in this folder. */
  public PsiFile createFile(String name) {
    try {
      java.nio.file.Path file = java.nio.file.Files.createFile(java.nio.file.Path.of(myFile.getPath(), name));
      return myManager.findFile(com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByNioFile(file));
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
  }

  public PsiFile findFile(String name) {
    VirtualFile child = myFile.findChild(name);
    return child != null && !child.isDirectory() ? myManager.findFile(child) : null;
  }

  /** A new empty file of that name in the folder (the stand-in's PSI is read-only: it is not written). */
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

  public PsiDirectory[] getSubdirectories() {
    java.util.List<PsiDirectory> result = new ArrayList<>();
    for (PsiElement child : getChildren()) {
      if (child instanceof PsiDirectory) result.add((PsiDirectory)child);
    }
    return result.toArray(new PsiDirectory[0]);
  }
}
