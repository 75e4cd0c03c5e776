// Stand-in for the host Python plug-in's PyImportElement: one imported name ("name" or "name as alias").
package com.jetbrains.python.psi;

public interface PyImportElement extends PyElement, PyImportedNameDefiner {
  /** The import statement the element is part of. */
  default PyImportStatementBase getContainingImportStatement() {
    return getParent() instanceof PyImportStatementBase statement ? statement : null;
  }

  default PyReferenceExpression getImportReferenceExpression() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyReferenceExpression) return (PyReferenceExpression)child;
    }
    return null;
  }

  /** The imported name as written ("a.b" of "import a.b as c"). */
  default com.intellij.psi.util.QualifiedName getImportedQName() {
    PyReferenceExpression reference = getImportReferenceExpression();
    return reference == null ? null : com.intellij.psi.util.QualifiedName.fromDottedString(reference.getText());
  }

  /** The name the import makes visible: the "as" name, else the imported name's last part. */
  default String getVisibleName() {
    PyTargetExpression asName = null;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyTargetExpression) asName = (PyTargetExpression)child;
    }
    if (asName != null) return asName.getName();
    PyReferenceExpression reference = getImportReferenceExpression();
    return reference == null ? null : reference.getReferencedName();
  }
}
