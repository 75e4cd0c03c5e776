/*
 * PSI element of a set tag; it wraps its AST node and takes its variable declarations from
 * VariableDeclaringTagBase unchanged, adding only its debug name.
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
 * {% set name = value %}: declares the names before '='.
 */
public class Jinja2SetTag extends VariableDeclaringTagBase {
  public Jinja2SetTag(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // Fixed debug name shown in PSI tree dumps.
    return "Jinja2SetTag";
  }
}
