// Stand-in for the IDE host's IndexSink: only what this plug-in calls.
package com.intellij.psi.stubs;

public interface IndexSink {
  <Psi extends com.intellij.psi.PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value);
}
