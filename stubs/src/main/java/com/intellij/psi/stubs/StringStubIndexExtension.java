// Stand-in for the IDE host's StringStubIndexExtension: only what this plug-in calls.
package com.intellij.psi.stubs;

public abstract class StringStubIndexExtension<Psi extends com.intellij.psi.PsiElement> {
  public abstract StubIndexKey<String, Psi> getKey();
}
