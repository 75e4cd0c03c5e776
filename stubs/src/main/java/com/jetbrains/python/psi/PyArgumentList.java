// Stand-in for the host Python plug-in's PyArgumentList: the arguments of a call.
package com.jetbrains.python.psi;

import com.jetbrains.python.FunctionParameter;
import java.util.Collection;

public interface PyArgumentList extends PyElement {
  PyExpression[] getArguments();

  Collection<PyExpression> getArgumentExpressions();

  PyKeywordArgument getKeywordArgument(String name);

  PyCallExpression getCallExpression();

  /** The argument given for the parameter: by keyword, else at its position among the positional arguments. */
  default PyExpression getValueExpressionForParam(FunctionParameter parameter) {
    String name = parameter.getName();
    if (name != null) {
      PyKeywordArgument keyword = getKeywordArgument(name);
      if (keyword != null) return keyword.getValueExpression();
    }
    int position = parameter.getPosition();
    if (position == FunctionParameter.POSITION_NOT_SUPPORTED) return null;
    int i = 0;
    for (PyExpression argument : getArguments()) {
      if (argument instanceof PyKeywordArgument) continue;
      if (i++ == position) return argument;
    }
    return null;
  }

  /** The stand-in's trees are not changed in place. */
  default void addArgumentFirst(PyExpression argument) {
    // The real method inserts the argument before the others; this stub always throws.
    throw new com.intellij.util.IncorrectOperationException("the stand-in's PSI trees are read-only");
  }
}
