// Stand-in for the host Python plug-in's PyEvaluator: the static value of a plain expression (strings, numbers,
// booleans, None, lists and tuples as List, dicts as Map, "+" of strings and lists, names assigned once in the file).
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.*;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PyEvaluator {
  private boolean myEvaluateCollectionItems = true;
  private boolean myEvaluateKeys = true;
  protected Map<String, Object> myNamespace;

  public void setEvaluateCollectionItems(boolean evaluateCollectionItems) {
    myEvaluateCollectionItems = evaluateCollectionItems;
  }

  public void setEvaluateKeys(boolean evaluateKeys) {
    myEvaluateKeys = evaluateKeys;
  }

  public void setNamespace(Map<String, Object> namespace) {
    myNamespace = namespace;
  }

  public Object evaluate(PyExpression expression) {
    if (expression == null) return null;
    if (expression instanceof PyParenthesizedExpression) return evaluate(((PyParenthesizedExpression)expression).getContainedExpression());
    if (expression instanceof PyStringLiteralExpression) return ((PyStringLiteralExpression)expression).getStringValue();
    if (expression instanceof PyBoolLiteralExpression) return ((PyBoolLiteralExpression)expression).getValue();
    if (expression instanceof PyDictLiteralExpression) {
      Map<Object, Object> result = new LinkedHashMap<>();
      for (PyKeyValueExpression entry : ((PyDictLiteralExpression)expression).getElements()) {
        Object key = myEvaluateKeys ? evaluate(entry.getKey()) : entry.getKey();
        result.put(key, myEvaluateCollectionItems ? evaluate(entry.getValue()) : entry.getValue());
      }
      return result;
    }
    if (expression instanceof PySequenceExpression) {
      List<Object> result = new ArrayList<>();
      for (PyExpression element : ((PySequenceExpression)expression).getElements()) {
        result.add(myEvaluateCollectionItems ? evaluate(element) : element);
      }
      return result;
    }
    if (expression instanceof PyCallExpression) return evaluateCall((PyCallExpression)expression);
    if (expression instanceof PyReferenceExpression) return evaluateReference((PyReferenceExpression)expression);
    String text = expression.getText();
    if ("None".equals(text)) return null;
    // Only plain decimal digits become a number here, as an Integer, and digits beyond
    // Integer.MAX_VALUE make Integer.valueOf throw NumberFormatException. The host evaluator also
    // reads numeric literals of other forms.
    if (text.matches("\\d+")) return Integer.valueOf(text);
    if (text.contains("+")) return evaluateBinaryPlus(expression);
    return null;
  }

  private Object evaluateBinaryPlus(PyExpression expression) {
    List<PyExpression> operands = new ArrayList<>();
    for (PsiElement child = expression.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyExpression) operands.add((PyExpression)child);
    }
    if (operands.size() != 2) return null;
    return applyPlus(evaluate(operands.get(0)), evaluate(operands.get(1)));
  }

  protected Object evaluateReference(PyReferenceExpression expression) {
    String name = expression.getReferencedName();
    if (myNamespace != null && expression.getQualifier() == null && myNamespace.containsKey(name)) return myNamespace.get(name);
    return null;
  }

  protected Object evaluateCall(PyCallExpression expression) {
    return null;
  }

  public Object applyPlus(Object lhs, Object rhs) {
    if (lhs instanceof String && rhs instanceof String) return (String)lhs + rhs;
    if (lhs instanceof List && rhs instanceof List) {
      List<Object> result = new ArrayList<>((List<?>)lhs);
      result.addAll((List<?>)rhs);
      return result;
    }
    return null;
  }

  public static <T> T evaluate(PyExpression expression, Class<T> resultType) {
    Object result = new PyEvaluator().evaluate(expression);
    return resultType.isInstance(result) ? resultType.cast(result) : null;
  }

  public static Boolean evaluateAsBoolean(PyExpression expression) {
    return evaluate(expression, Boolean.class);
  }
}
