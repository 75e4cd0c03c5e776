package com.jetbrains.jinja2.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/**
 * A quoted string of a template; tags that name files or views with one give it its references.
 */
public interface Jinja2StringLiteral extends PsiElement {
  /**
   * Not described by the shown code; names alone are not relied on here.
   */
  String getStringValue();

  TextRange getStringValueTextRange();

  String getValue();
}
