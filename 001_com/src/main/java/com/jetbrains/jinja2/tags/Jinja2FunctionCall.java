/*
 * PSI element of a call expression, a plain Jinja2ElementImpl over its AST node; its only behavior
 * of its own is the debug name that toString gives in PSI tree dumps.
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
 * A call expression: callee(arguments).
 */
public class Jinja2FunctionCall extends Jinja2ElementImpl {
  public Jinja2FunctionCall(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "Jinja2FunctionCall";
  }
}
