// Stand-in for the IDE host's PsiRecursiveElementVisitor: visits the children of each element it visits.
package com.intellij.psi;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
