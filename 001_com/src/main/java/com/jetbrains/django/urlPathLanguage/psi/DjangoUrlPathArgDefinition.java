package com.jetbrains.django.urlPathLanguage.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One {@code <type:name>} argument of a url path.
 */
public interface DjangoUrlPathArgDefinition extends PsiElement {
  /**
   * Never null, because the parser keeps only definitions that have a name.
   */
  @NotNull
  PsiElement getArgName();

  @Nullable
  DjangoUrlPathArgType getArgType();
}
