// Stand-in for the IDE host's SmartPsiElementPointer: a pointer to a PSI element.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
