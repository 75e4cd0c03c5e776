/*
 * PSI node for a relation expression in a template, which sends template-aware visitors to their
 * own dedicated callback.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;

import org.jetbrains.annotations.NotNull;

public class Jinja2RelationExpressionImpl extends Jinja2ElementImpl {
  public Jinja2RelationExpressionImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "DjangoRelationExpression";
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Template visitors get the specific relation-expression callback. Any other visitor falls
    // back to the generic visitElement, so platform visitors still reach this node.
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor)visitor).visitRelationExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
