package com.jetbrains.jinja2.template.psi;

import com.intellij.psi.PsiElement;

/**
 * Receives the variables that tags declare; returns false to stop.
 */
public interface VariableDeclarationProcessor {
  /**
   * A false return stops the walk, and the tag then returns false as well.
   */
  boolean processVariableDeclaration(String name, PsiElement declaration, VariableDeclaringTag tag);
}
