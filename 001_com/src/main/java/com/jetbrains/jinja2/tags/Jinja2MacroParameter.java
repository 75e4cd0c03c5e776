/*
 * PSI element of one macro parameter, whose name comes from the named expression inside it.
 */
package com.jetbrains.jinja2.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parameter of a macro's signature, with its default value if any.
 */
public class Jinja2MacroParameter extends Jinja2ElementImpl {
  public Jinja2MacroParameter(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    // findChildOfType searches all descendants and takes the first match; with no named expression
    // the name falls back to the parameter's whole text, including anything written after the
    // name.
    Jinja2NamedExpressionImpl name = PsiTreeUtil.findChildOfType(this, Jinja2NamedExpressionImpl.class);
    return name != null ? name.getName() : getText();
  }

  @Override
  public String toString() {
    return "Jinja2MacroParameter";
  }
}
