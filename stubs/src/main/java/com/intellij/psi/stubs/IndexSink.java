// Stand-in for the IDE host's IndexSink: where a stub element type puts the index keys of one stub.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

public interface IndexSink {
  <Psi extends PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value);
}
