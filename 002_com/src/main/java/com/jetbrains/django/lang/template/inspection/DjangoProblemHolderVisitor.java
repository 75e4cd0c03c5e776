package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.jetbrains.jinja2.template.DjangoTemplateRecursiveVisitor;

/**
 * A recursive template visitor that reports its problems straight to the inspection's holder.
 */
public class DjangoProblemHolderVisitor extends DjangoTemplateRecursiveVisitor {
  private final ProblemsHolder myHolder;

  public DjangoProblemHolderVisitor(ProblemsHolder holder) {
    myHolder = holder;
  }

  /**
   * Subclasses call this while visiting. The problem goes to the holder given at construction.
   */
  protected void registerProblem(PsiElement element, String message) {
    myHolder.registerProblem(element, message);
  }
}
