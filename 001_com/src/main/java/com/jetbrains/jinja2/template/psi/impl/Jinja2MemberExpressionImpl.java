/*
 * PSI node for a member expression in a template. It adds no reference logic of its own.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2MemberExpressionImpl extends Jinja2ElementImpl {
  public Jinja2MemberExpressionImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "DjangoMemberExpression";
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // The registered reference providers supply every reference this node has.
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}
