// Stand-in for the host Python plug-in's RatedResolveResult: a resolve result with a rate.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

public class RatedResolveResult implements ResolveResult {
  public static final int RATE_HIGH = 1000;
  public static final int RATE_NORMAL = 0;
  public static final int RATE_LOW = -1000;

  private final int myRate;
  private final PsiElement myElement;

  public RatedResolveResult(int rate, PsiElement element) {
    myRate = rate;
    myElement = element;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  public int getRate() {
    return myRate;
  }
}
