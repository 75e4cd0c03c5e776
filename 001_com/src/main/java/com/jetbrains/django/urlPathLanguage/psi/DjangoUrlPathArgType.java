package com.jetbrains.django.urlPathLanguage.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * The converter type of an argument, such as {@code int} in {@code <int:year>}.
 */
public interface DjangoUrlPathArgType extends PsiElement {
  /**
   * This is the 'int' token of 'int:'; the colon lies outside the type node.
   */
  @NotNull
  PsiElement getLiteral();
}
