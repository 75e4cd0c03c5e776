// Stand-in for the IDE host's StringStubIndexExtension (extension point com.intellij.stubIndex): a stub index with
// string keys.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

public abstract class StringStubIndexExtension<Psi extends PsiElement> {
  public abstract StubIndexKey<String, Psi> getKey();

  public boolean traceKeyHashToVirtualFileMapping() {
    return false;
  }
}
