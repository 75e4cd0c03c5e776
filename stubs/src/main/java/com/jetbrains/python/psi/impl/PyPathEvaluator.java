// Stand-in for the host Python plug-in's PyPathEvaluator: a path written as a string or as os.path.join of strings.
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;

public class PyPathEvaluator extends PyEvaluator {
  @Override
  protected Object evaluateCall(PyCallExpression call) {
    if (call.isCalleeText("join")) {
      StringBuilder path = new StringBuilder();
      for (PyExpression argument : call.getArguments()) {
        Object part = evaluate(argument);
        if (!(part instanceof String)) return null;
        if (path.length() > 0 && path.charAt(path.length() - 1) != '/') path.append('/');
        path.append(part);
      }
      return path.toString();
    }
    return null;
  }

  public static String evaluatePath(PyExpression expression) {
    Object result = new PyPathEvaluator().evaluate(expression);
    return result instanceof String ? (String)result : null;
  }
}
