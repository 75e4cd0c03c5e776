package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.django.lang.template.psi.impl.DjangoNamedExpressionImpl;
import com.jetbrains.python.psi.types.PyType;

import org.jetbrains.annotations.NotNull;

/**
 * Regroup tag, `regroup list by attr as name`. The last named expression is the declared variable.
 */
public class DjangoRegroupTag extends DjangoTag implements VariableDeclaringTag {
  public DjangoRegroupTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoRegroupTag";
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean insideTag) {
    // When insideTag is false nothing is declared, and returning true lets processing continue.
    if (!insideTag)
      return true;
    DjangoNamedExpressionImpl[] expression = PsiTreeUtil.getChildrenOfType(this, DjangoNamedExpressionImpl.class);
    // The last named expression is declared only when there are at least two.
    if (expression != null && expression.length > 1) {
      DjangoNamedExpressionImpl name = expression[expression.length - 1];
      // A false result from the processor stops the walk and is passed back to the caller.
      if (!processor.processVariableDeclaration(name.getName(), name, this))
        return false;
    }
    return true;
  }

  @Override
  public PyType computeVariableType() {
    return null;
  }
}
