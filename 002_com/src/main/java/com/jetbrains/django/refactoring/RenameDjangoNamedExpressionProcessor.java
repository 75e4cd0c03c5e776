/*
 * Takes over renames of Jinja2 named expressions and, unlike the other Django rename processors,
 * does not force the preview dialog before applying them.
 */
package com.jetbrains.django.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class RenameDjangoNamedExpressionProcessor extends RenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return element instanceof Jinja2NamedExpressionImpl;
  }

  @Override
  public boolean forcesShowPreview() {
    return false;
  }
}
