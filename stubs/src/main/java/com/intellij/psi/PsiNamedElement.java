// Stand-in for the IDE host's PsiNamedElement: a PSI element with a name that can be changed.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();

  PsiElement setName(String name);
}
