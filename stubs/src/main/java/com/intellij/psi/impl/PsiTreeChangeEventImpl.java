// Stand-in for the IDE host's PsiTreeChangeEventImpl: a change of a PSI tree (the file and the child changed).
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public class PsiTreeChangeEventImpl {
  private PsiFile myFile;
  private PsiElement myChild;

  public PsiTreeChangeEventImpl(PsiManager manager) {
  }

  public PsiFile getFile() { return myFile; }

  public void setFile(PsiFile file) { myFile = file; }

  public PsiElement getChild() { return myChild; }

  public void setChild(PsiElement child) { myChild = child; }
}
