// Stand-in for the IDE host's PsiRecursiveElementVisitor: only what this plug-in calls; visiting an element visits
// its children.
package com.intellij.psi;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
