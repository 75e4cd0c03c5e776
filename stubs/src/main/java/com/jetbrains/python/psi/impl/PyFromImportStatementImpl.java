// Stand-in for the host Python plug-in's PyFromImportStatementImpl: the module imported from.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyReferenceExpression;

public class PyFromImportStatementImpl extends PyElementImpl implements PyFromImportStatement {
  public PyFromImportStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyReferenceExpression getImportSource() {
    return findChildByClass(PyReferenceExpression.class);
  }

  @Override
  public QualifiedName getImportSourceQName() {
    PyReferenceExpression source = getImportSource();
    return source == null ? null : QualifiedName.fromDottedString(source.getText());
  }

  @Override
  public com.jetbrains.python.psi.PyStarImportElement getStarImportElement() {
    return findChildByClass(com.jetbrains.python.psi.PyStarImportElement.class);
  }

  @Override
  public boolean isStarImport() {
    return findChildByType(PyElementTypes.STAR_IMPORT_ELEMENT) != null;
  }
}
