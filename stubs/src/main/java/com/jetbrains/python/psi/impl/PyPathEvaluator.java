// Stand-in for the host Python plug-in's PyPathEvaluator: a path written as a string or as os.path.join of strings.
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;

public class PyPathEvaluator extends PyEvaluator {
  public PyPathEvaluator() {
  }

  public PyPathEvaluator(String containingFilePath) {
  }

  /** The path the first count arguments of an os.path.join call make, or null when one is no plain string. */
  public String evaluatePathInJoin(PyExpression[] arguments, int count) {
    StringBuilder path = new StringBuilder();
    for (int i = 0; i < count && i < arguments.length; i++) {
      Object part = evaluate(arguments[i]);
      if (!(part instanceof String)) return null;
      if (path.length() > 0 && path.charAt(path.length() - 1) != '/') path.append('/');
      path.append(part);
    }
    return path.toString();
  }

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
