// Stand-in for the IDE host's TemplateStringLiteral: a string literal of a template language (a marker).
package com.jetbrains.python.templateLanguages.psi;

public interface TemplateStringLiteral extends com.intellij.psi.PsiElement {
}
