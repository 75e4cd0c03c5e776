/*
 * Literal elements in templates, with getValue narrowed to a non-null string.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLiteralValue;

import org.jetbrains.annotations.NotNull;

public interface DjangoLiteral extends PsiElement, PsiLiteralValue {
  @NotNull
  String getValue();
}
