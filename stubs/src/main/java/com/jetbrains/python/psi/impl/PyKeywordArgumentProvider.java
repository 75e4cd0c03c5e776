// Stand-in for the host Python plug-in's PyKeywordArgumentProvider (extension point Pythonid.keywordArgumentProvider):
// keyword arguments a call of a function accepts beyond its parameters.
package com.jetbrains.python.psi.impl;

import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyFunction;

import java.util.List;

public interface PyKeywordArgumentProvider {
  List<String> getKeywordArguments(PyFunction function, PyCallExpression callExpr);
}
