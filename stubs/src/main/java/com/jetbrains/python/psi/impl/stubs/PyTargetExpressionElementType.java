// Stand-in for the host Python plug-in's PyTargetExpressionElementType: the stub type of assignment targets; it puts
// a module-level target's name into the variable-name index (PyVariableNameIndex) and each target into the indexes of
// the registered custom target stub types (Pythonid.customTargetExpressionStubType).
package com.jetbrains.python.psi.impl.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyTargetExpressionImpl;
import com.jetbrains.python.psi.stubs.PyTargetExpressionStub;
import com.jetbrains.python.psi.stubs.PyVariableNameIndex;

public class PyTargetExpressionElementType extends PyStubElementType<PyTargetExpressionStub, PyTargetExpression> {
  public static final PyTargetExpressionElementType INSTANCE = new PyTargetExpressionElementType();

  public PyTargetExpressionElementType() {
    super("TARGET_EXPRESSION");
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new PyTargetExpressionImpl(node);
  }

  @Override
  public PyTargetExpression createPsi(PyTargetExpressionStub stub) {
    // This stub returns the stub's existing PSI; the host builds a new PyTargetExpressionImpl from
    // the stub.
    return (PyTargetExpression)stub.getPsi();
  }

  @Override
  public void indexStub(PyTargetExpressionStub stub, IndexSink sink) {
    PyTargetExpression target = (PyTargetExpression)stub.getPsi();
    if (target.getName() != null && target.getQualifier() == null && PyUtil.isTopLevel(target)) {
      sink.occurrence(PyVariableNameIndex.KEY, target.getName());
    }
    for (CustomTargetExpressionStubType<?> type : CustomTargetExpressionStubType.EP_NAME.getExtensionList()) {
      type.indexStub(stub, sink);
    }
  }
}
