// Stand-in for the host Python plug-in's PyReferenceResolveProvider (extension point
// Pythonid.pyReferenceResolveProvider): more targets for a name.
package com.jetbrains.python.psi.resolve;

import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

public interface PyReferenceResolveProvider {
  List<RatedResolveResult> resolveName(PyQualifiedExpression element, TypeEvalContext context);
}
