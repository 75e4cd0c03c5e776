// Stand-in for the IDE host's StubBasedPsiElement: a PSI element with a stub and a stub element type.
package com.intellij.psi;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

public interface StubBasedPsiElement<Stub extends StubElement> extends PsiElement {
  IStubElementType getElementType();

  Stub getStub();
}
