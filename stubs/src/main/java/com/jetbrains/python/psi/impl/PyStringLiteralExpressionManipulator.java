// Stand-in for the host Python plug-in's PyStringLiteralExpressionManipulator: a string literal with new content,
// quoted as the old one is, put in the old one's place (as the host's does).
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyStringLiteralExpression;

public class PyStringLiteralExpressionManipulator extends AbstractElementManipulator<PyStringLiteralExpression> {
  @Override
  public PyStringLiteralExpression handleContentChange(PyStringLiteralExpression element, TextRange range, String newContent) {
    return (PyStringLiteralExpression)element.replace(PyElementGenerator.getInstance(element.getProject()).createStringLiteral(element, newContent));
  }
}
