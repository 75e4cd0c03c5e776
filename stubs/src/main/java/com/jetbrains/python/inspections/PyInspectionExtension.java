// Stand-in for the IDE host's PyInspectionExtension: what the Python inspections ask plug-ins (extension point Pythonid.inspectionExtension).
package com.jetbrains.python.inspections;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyDocStringOwner;
import com.jetbrains.python.psi.PyImportedNameDefiner;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

public abstract class PyInspectionExtension {
  public static final com.intellij.openapi.extensions.ExtensionPointName<PyInspectionExtension> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("Pythonid.inspectionExtension");

  public boolean ignoreUnused(PsiElement local) {
    return false;
  }

  public boolean ignoreMissingDocstring(PyDocStringOwner node) {
    return false;
  }

  public List<String> getFunctionParametersFromUsage(PsiElement elt) {
    return null;
  }

  public boolean ignoreProtectedSymbol(PyReferenceExpression expression, TypeEvalContext context) {
    return false;
  }

  public boolean ignoreUnusedImports(PyImportedNameDefiner importNameDefiner) {
    return false;
  }
}
