/*
 * Handles renames of Django static-file prefix elements. The preview dialog is always forced, and
 * searching in comments and in plain-text occurrences is always off.
 */
package com.jetbrains.django.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.jetbrains.django.lang.template.ref.DjangoStaticFileReferenceSet;

import org.jetbrains.annotations.NotNull;

public class DjangoStaticPrefixRenameProcessor extends RenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return element instanceof DjangoStaticFileReferenceSet.DjangoStaticPrefix;
  }

  @Override
  public boolean forcesShowPreview() {
    return true;
  }

  @Override
  public boolean isToSearchInComments(@NotNull PsiElement element) {
    return false;
  }

  /**
   * Left empty so that the comment search stays off whatever value is passed in.
   */
  @Override
  public void setToSearchInComments(@NotNull PsiElement element, boolean enabled) {
  }

  @Override
  public boolean isToSearchForTextOccurrences(@NotNull PsiElement element) {
    return false;
  }

  @Override
  public void setToSearchForTextOccurrences(@NotNull PsiElement element, boolean enabled) {
  }
}
