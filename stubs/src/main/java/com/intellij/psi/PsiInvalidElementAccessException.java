// Stand-in for the IDE host's PsiInvalidElementAccessException.
package com.intellij.psi;

public class PsiInvalidElementAccessException extends RuntimeException {
  public PsiInvalidElementAccessException(PsiElement element) {
    super("invalid element: " + element);
  }
}
