package com.jetbrains.jinja2.template.psi;

import com.intellij.psi.PsiElement;

/**
 * The name of a template tag ({% name ... %}).
 */
public interface DjangoTagName extends PsiElement {
  String getTagName();
}
