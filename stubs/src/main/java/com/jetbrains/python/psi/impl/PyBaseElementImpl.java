// Stand-in for the host Python plug-in's PyBaseElementImpl: Python PSI made from an AST node or a stub.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

public class PyBaseElementImpl<T extends StubElement> extends PyElementImpl {
  public PyBaseElementImpl(ASTNode node) {
    super(node);
  }

  public PyBaseElementImpl(T stub, IStubElementType nodeType) {
    super(null);
  }
}
