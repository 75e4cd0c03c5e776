package com.jetbrains.jinja2.template.psi;

import com.intellij.psi.PsiElement;

/**
 * The name of a filter applied with "|name".
 */
public interface DjangoFilterName extends PsiElement {
}
