// Stand-in for the host Python plug-in's PyStubElementType under its older package: the same node type as
// psi.impl.stubs.PyStubElementType.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

public abstract class PyStubElementType<StubT extends StubElement, PsiT extends PsiElement>
  extends com.jetbrains.python.psi.impl.stubs.PyStubElementType<StubT, PsiT> {
  protected PyStubElementType(String debugName) {
    super(debugName);
  }
}
