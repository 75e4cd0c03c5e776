// Stand-in for the IDE host's StubElement: the stub of a PSI element (stubs are never built here).
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

public interface StubElement<T extends PsiElement> {
  T getPsi();
}
