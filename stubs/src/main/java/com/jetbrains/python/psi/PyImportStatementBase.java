// Stand-in for the host Python plug-in's PyImportStatementBase: an import or from-import statement.
package com.jetbrains.python.psi;

public interface PyImportStatementBase extends PyStatement {
  default PyImportElement[] getImportElements() {
    java.util.List<PyImportElement> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyImportElement) result.add((PyImportElement)child);
    }
    return result.toArray(new PyImportElement[0]);
  }
}
