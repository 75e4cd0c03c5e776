// Stand-in for the host Python plug-in's PyStringLiteralExpressionManipulator: only what this plug-in calls (a string
// literal with new content, in the same quotes).
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyStringLiteralExpression;

public class PyStringLiteralExpressionManipulator {
  public PyStringLiteralExpression handleContentChange(PyStringLiteralExpression element, String newContent) {
    return PyElementGenerator.getInstance(element.getProject()).createStringLiteral(element, newContent);
  }
}
