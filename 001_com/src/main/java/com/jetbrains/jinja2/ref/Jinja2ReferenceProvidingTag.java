package com.jetbrains.jinja2.ref;

import com.intellij.psi.PsiReference;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;

/**
 * A tag that gives the string literals inside it their references (template paths, static files, ...).
 */
public interface Jinja2ReferenceProvidingTag {
  /**
   * Meant for literals inside the implementing tag; the tag decides what each one refers to.
   */
  PsiReference[] getStringLiteralReferences(Jinja2StringLiteral literal);
}
