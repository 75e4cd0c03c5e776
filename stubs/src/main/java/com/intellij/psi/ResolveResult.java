// Stand-in for the IDE host's ResolveResult.
package com.intellij.psi;

public interface ResolveResult {
  PsiElement getElement();

  default boolean isValidResult() {
    return getElement() != null;
  }
}
