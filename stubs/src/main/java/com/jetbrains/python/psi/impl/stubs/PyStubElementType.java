// Stand-in for the host Python plug-in's PyStubElementType: a Python node type whose PSI may come from a stub.
package com.jetbrains.python.psi.impl.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.python.PythonLanguage;

public abstract class PyStubElementType<StubT extends StubElement, PsiT extends PsiElement> extends IStubElementType<StubT, PsiT> {
  protected PyStubElementType(String debugName) {
    super(debugName, PythonLanguage.getInstance());
  }

  public abstract PsiElement createElement(ASTNode node);

  protected IStubElementType getStubElementType() {
    return this;
  }
}
