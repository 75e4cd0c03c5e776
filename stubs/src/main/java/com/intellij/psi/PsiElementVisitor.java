// Stand-in for the IDE host's PsiElementVisitor.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
  };

  public void visitElement(PsiElement element) {
  }

  public void visitFile(PsiFile file) {
    visitElement(file);
  }

  public void visitDirectory(PsiDirectory dir) {
    visitElement(dir);
  }

  public void visitComment(PsiComment comment) {
    visitElement(comment);
  }

  public void visitOuterLanguageElement(com.intellij.psi.templateLanguages.OuterLanguageElement element) {
    visitElement(element);
  }
}
