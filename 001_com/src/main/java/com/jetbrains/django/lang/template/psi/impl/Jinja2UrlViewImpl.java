/*
 * PSI element for the view part of a url tag. It records whether the view was quoted and reads the
 * url name from its first direct string-literal child.
 */
package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.python.psi.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2UrlViewImpl extends Jinja2ElementImpl {
  private final boolean myInQuotes;

  public Jinja2UrlViewImpl(@NotNull ASTNode astNode, boolean inQuotes) {
    super(astNode);
    myInQuotes = inQuotes;
  }

  public boolean isInQuotes() {
    return myInQuotes;
  }

  @Nullable
  public String getUrlName() {
    final StringLiteralExpression value = PsiTreeUtil.getChildOfType(this, StringLiteralExpression.class);
    if (value != null) {
      return value.getStringValue();
    }
    // Returns null when there is no direct string-literal child, because deeper descendants are
    // not searched.
    return null;
  }

   @Override
  public String toString() {
    return "DjangoUrlView";
  }
}
