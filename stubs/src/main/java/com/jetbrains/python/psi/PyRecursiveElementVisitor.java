// Stand-in for the host Python plug-in's PyRecursiveElementVisitor: visits an element's children, each as what it
// is (a folder's files and sub-folders, a file's statements and so on down).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public class PyRecursiveElementVisitor extends PyElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    for (PsiElement child : element.getChildren()) accept(child);
  }
}
