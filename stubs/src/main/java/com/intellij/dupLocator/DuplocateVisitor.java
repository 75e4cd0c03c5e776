// Stand-in for the IDE host's DuplocateVisitor: hashes the PSI it is given into fragments for duplicate search.
package com.intellij.dupLocator;

import com.intellij.psi.PsiElement;

public interface DuplocateVisitor {
  void visitNode(PsiElement node);

  void hashingFinished();
}
