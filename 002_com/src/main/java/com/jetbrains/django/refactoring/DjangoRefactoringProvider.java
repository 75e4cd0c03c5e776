/*
 * Turns on in-place rename in the editor for Jinja2 named expressions only; for every other
 * element this provider returns false.
 */
package com.jetbrains.django.refactoring;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class DjangoRefactoringProvider extends RefactoringSupportProvider {
  @Override
  public boolean isInplaceRenameAvailable(@NotNull final PsiElement element, PsiElement context) {
    return (element instanceof Jinja2NamedExpressionImpl);
  }
}
