package com.jetbrains.django.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.jetbrains.django.lang.template.psi.impl.DjangoNamedExpressionImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Renames Django template named expressions without forcing a preview, like the in-place rename
 * the provider offers.
 */
public class RenameDjangoNamedExpressionProcessor extends RenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return element instanceof DjangoNamedExpressionImpl;
  }

  @Override
  public boolean forcesShowPreview() {
    return false;
  }
}
