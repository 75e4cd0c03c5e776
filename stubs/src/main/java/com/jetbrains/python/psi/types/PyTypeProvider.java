// Stand-in for the host Python plug-in's PyTypeProvider (extension point Pythonid.typeProvider): types
// that the Python type inference asks plug-ins for.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.python.psi.PyReferenceExpression;

public interface PyTypeProvider {
  ExtensionPointName<PyTypeProvider> EP_NAME = ExtensionPointName.create("Pythonid.typeProvider");

  PyType getReferenceExpressionType(PyReferenceExpression referenceExpression, TypeEvalContext context);
}
