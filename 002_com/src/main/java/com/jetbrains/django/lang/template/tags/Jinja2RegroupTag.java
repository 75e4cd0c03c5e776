/*
 * PSI element for the regroup tag, which declares one template variable: the last named expression
 * among its children. It reports that name to a declaration processor only for lookups inside the
 * tag, and it gives the variable no computed type.
 */
package com.jetbrains.django.lang.template.tags;

import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.VariableDeclarationProcessor;
import com.jetbrains.jinja2.template.psi.VariableDeclaringTag;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.python.psi.types.PyType;

import org.jetbrains.annotations.NotNull;

public class Jinja2RegroupTag extends Jinja2Tag implements VariableDeclaringTag {
  public Jinja2RegroupTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "Jinja2RegroupTag";
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean insideTag) {
    // Outside the tag nothing is declared; returning true lets the processor go on searching.
    if (!insideTag)
      return true;
    Jinja2NamedExpressionImpl[] expression = PsiTreeUtil.getChildrenOfType(this, Jinja2NamedExpressionImpl.class);
    // At least two named expressions must be present, and the last of them is taken as the
    // declared variable.
    if (expression != null && expression.length > 1) {
      Jinja2NamedExpressionImpl name = expression[expression.length - 1];
      // A false result from the processor stops the search and is passed up unchanged.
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
