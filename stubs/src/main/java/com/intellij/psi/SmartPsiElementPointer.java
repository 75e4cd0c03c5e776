// Stand-in for the IDE host's SmartPsiElementPointer.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
