// Stand-in for the host Python plug-in's PyPsiUtils.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;

public class PyPsiUtils {
  /** The range of a string literal's value in it (the quotes and prefix left out). */
  public static com.intellij.openapi.util.TextRange getStringValueTextRange(PsiElement element) {
    return com.jetbrains.python.psi.PyStringLiteralUtil.getTextRange(element);
  }

  /**
   * Checks nothing in this stub; the plug-in's version throws when the element is no longer valid.
   */
  public static void assertValid(PsiElement element) {
  }

  /** The position of the argument among the call's arguments, or -1. */
  public static int findArgumentIndex(PyCallExpression call, PsiElement argument) {
    PyExpression[] arguments = call.getArguments();
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i] == argument) return i;
    }
    return -1;
  }

  /**
   * Checks nothing here either; the plug-in's version throws for a disposed module.
   */
  public static void assertValid(com.intellij.openapi.module.Module module) {
  }

  /** The value of a string literal, or null. */
  public static String strValue(PyExpression expression) {
    return expression instanceof com.jetbrains.python.psi.PyStringLiteralExpression literal ? literal.getStringValue() : null;
  }

  public static String getStringValue(PsiElement element) {
    return element instanceof com.jetbrains.python.psi.StringLiteralExpression literal ? literal.getStringValue() : null;
  }

  /** The element whose scope completion and resolve look at (the element itself here). */
  public static PsiElement getRealContext(PsiElement element) {
    return element;
  }

  /** The dotted name of a reference chain ("a.b.C"), null for anything else. */
  public static com.intellij.psi.util.QualifiedName asQualifiedName(PyExpression expression) {
    if (expression instanceof com.jetbrains.python.psi.PyQualifiedExpression) {
      return ((com.jetbrains.python.psi.PyQualifiedExpression)expression).asQualifiedName();
    }
    return null;
  }

  /** The values assigned to the name at the top level of the file, in order. */
  public static java.util.List<PyExpression> getAttributeValuesFromFile(com.jetbrains.python.psi.PyFile file, String name) {
    java.util.List<PyExpression> result = new java.util.ArrayList<>();
    com.jetbrains.python.psi.PyTargetExpression target = file.findTopLevelAttribute(name);
    PyExpression value = target == null ? null : target.findAssignedValue();
    // a parenthesized tuple gives its elements too
    while (value instanceof com.jetbrains.python.psi.PyParenthesizedExpression) {
      value = ((com.jetbrains.python.psi.PyParenthesizedExpression)value).getContainedExpression();
    }
    if (value instanceof com.jetbrains.python.psi.PySequenceExpression) {
      result.addAll(java.util.Arrays.asList(((com.jetbrains.python.psi.PySequenceExpression)value).getElements()));
    }
    else if (value != null) {
      result.add(value);
    }
    return result;
  }

  /** The string values of the string literals among the expressions. */
  public static java.util.List<String> getStringValues(PyExpression[] elements) {
    java.util.List<String> result = new java.util.ArrayList<>();
    for (PyExpression element : elements) {
      if (element instanceof com.jetbrains.python.psi.PyStringLiteralExpression) {
        result.add(((com.jetbrains.python.psi.PyStringLiteralExpression)element).getStringValue());
      }
    }
    return result;
  }

  /** The top-level attribute of that name in the file, or null. */
  public static com.jetbrains.python.psi.PyTargetExpression getAttribute(com.jetbrains.python.psi.PyFile file, String name) {
    return file.findTopLevelAttribute(name);
  }
}
