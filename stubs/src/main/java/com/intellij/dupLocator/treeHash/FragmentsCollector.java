// Stand-in for the IDE host's FragmentsCollector: takes the hashed fragments (hash, cost and the element).
package com.intellij.dupLocator.treeHash;

import com.intellij.psi.PsiElement;

public interface FragmentsCollector {
  void add(int hash, int cost, PsiElement element);
}
