// Stand-in for the IDE host's PsiNamedElement.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public interface PsiNamedElement extends PsiElement {
  String getName();

  default PsiElement setName(String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("cannot rename");
  }
}
