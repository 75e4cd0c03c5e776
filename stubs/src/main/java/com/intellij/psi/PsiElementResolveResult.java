// Stand-in for the IDE host's PsiElementResolveResult: a resolve result holding one element.
package com.intellij.psi;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;

  public PsiElementResolveResult(PsiElement element) {
    myElement = element;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }
}
