// Stand-in for the host Python plug-in's PyDecorator: "@name" or "@name(arguments)".
package com.jetbrains.python.psi;

import com.intellij.psi.util.QualifiedName;

public interface PyDecorator extends PyCallExpression {
  QualifiedName getQualifiedName();

  String getName();

  PyExpression getExpression();
  PyFunction getTarget();
}
