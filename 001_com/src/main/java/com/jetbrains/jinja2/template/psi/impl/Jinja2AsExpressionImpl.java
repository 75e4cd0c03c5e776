/*
 * Tree element for an as-clause; getId searches all its descendants and returns the first
 * Jinja2NamedExpressionImpl found, or null when none exists.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2AsExpressionImpl extends Jinja2ElementImpl {
  public Jinja2AsExpressionImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Nullable
  public PsiElement getId() {
    return PsiTreeUtil.findChildOfType(this, Jinja2NamedExpressionImpl.class);
  }

  @Override
  public String toString() {
    return "DjangoAsExpression";
  }
}
