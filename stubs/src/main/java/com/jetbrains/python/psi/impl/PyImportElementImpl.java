// Stand-in for the host Python plug-in's PyImportElementImpl (also the plain import statement and the "*" element).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyImportStatementBase;
import com.jetbrains.python.psi.PyStarImportElement;

public class PyImportElementImpl extends PyElementImpl implements PyImportElement {
  public PyImportElementImpl(ASTNode node) {
    super(node);
  }

  /** The name the import binds: the last name of the imported reference. */
  public String getVisibleName() {
    com.jetbrains.python.psi.PyReferenceExpression reference = getImportReferenceExpression();
    return reference == null ? null : reference.getReferencedName();
  }

  public static class Statement extends PyElementImpl implements PyImportStatementBase {
    public Statement(ASTNode node) {
      super(node);
    }
  }

  public static class Star extends PyElementImpl implements PyStarImportElement {
    public Star(ASTNode node) {
      super(node);
    }
  }
}
