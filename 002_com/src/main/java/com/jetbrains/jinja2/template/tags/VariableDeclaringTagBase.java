/*
 * Base PSI element for Jinja2 tags that declare variables: each named expression nested anywhere
 * under the tag is reported to a declaration processor, and the declared type is left unknown.
 */
package com.jetbrains.jinja2.template.tags;

import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.VariableDeclarationProcessor;
import com.jetbrains.jinja2.template.psi.VariableDeclaringTag;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.python.psi.types.PyType;

import java.util.Collection;

public class VariableDeclaringTagBase extends Jinja2Tag implements VariableDeclaringTag {

  public VariableDeclaringTagBase(ASTNode node) {
    super(node);
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean initializeScope) {
    return processVariableDeclarations(processor, initializeScope, this);
  }

  /**
   * Static so other VariableDeclaringTag implementations can share it. With initializeScope false
   * nothing is reported and true is returned; otherwise it returns false as soon as the processor
   * rejects a declaration, stopping the walk.
   */
  public static boolean processVariableDeclarations(VariableDeclarationProcessor processor,
                                                    boolean initializeScope,
                                                    VariableDeclaringTag tag) {
    if (!initializeScope) {
      return true;
    }
    // findChildrenOfType searches all descendants, not only direct children, so names inside
    // nested expressions also count.
    Collection<Jinja2NamedExpressionImpl> namedExpressions = PsiTreeUtil.findChildrenOfType(tag, Jinja2NamedExpressionImpl.class);
    for (Jinja2NamedExpressionImpl namedExpression : namedExpressions) {
      if (!processor.processVariableDeclaration(namedExpression.getName(), namedExpression, tag)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public PyType computeVariableType() {
    // Null means no type is inferred for the variables this tag declares.
    return null;
  }
}
