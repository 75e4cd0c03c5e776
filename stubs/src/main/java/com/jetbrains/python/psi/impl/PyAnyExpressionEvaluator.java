// Stand-in for the host Python plug-in's PyAnyExpressionEvaluator: like PyEvaluator, but an expression it can't
// evaluate stands for itself (a call, a reference to a file or class resolves to it).
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyParenthesizedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import java.util.ArrayList;
import java.util.List;

public class PyAnyExpressionEvaluator extends PyEvaluator {
  private final boolean myAllowExpressionsAsValues;

  public PyAnyExpressionEvaluator(boolean allowExpressionsAsValues) {
    myAllowExpressionsAsValues = allowExpressionsAsValues;
  }

  @Override
  public Object evaluate(PyExpression expression) {
    Object result = super.evaluate(expression);
    return result == null && myAllowExpressionsAsValues ? expression : result;
  }

  @Override
  protected Object evaluateReference(PyReferenceExpression expression) {
    Object result = super.evaluateReference(expression);
    if (result != null) return result;
    PsiElement resolved = expression.getReference() == null ? null : expression.getReference().resolve();
    return resolved != null ? resolved : null;
  }

  @Override
  protected Object evaluateCall(PyCallExpression expression) {
    return expression;
  }

  /** An expression of the type asked for (a tuple display, say, in parentheses or not) is its own value. */
  public static <T> T evaluateOne(PyExpression expression, Class<T> resultType) {
    PyExpression bare = expression;
    while (bare instanceof PyParenthesizedExpression) bare = ((PyParenthesizedExpression)bare).getContainedExpression();
    if (resultType.isInstance(bare)) return resultType.cast(bare);
    Object result = new PyAnyExpressionEvaluator(true).evaluate(expression);
    return resultType.isInstance(result) ? resultType.cast(result) : null;
  }

  public static String evaluateString(PyExpression expression) {
    return evaluateOne(expression, String.class);
  }

  public static <T> List<T> evaluateIterable(PyExpression expression, Class<T> resultType) {
    List<T> result = new ArrayList<>();
    Object value = new PyAnyExpressionEvaluator(true).evaluate(expression);
    if (value instanceof Iterable) {
      for (Object item : (Iterable<?>)value) {
        if (resultType.isInstance(item)) result.add(resultType.cast(item));
      }
    }
    else if (resultType.isInstance(value)) {
      result.add(resultType.cast(value));
    }
    return result;
  }
}
