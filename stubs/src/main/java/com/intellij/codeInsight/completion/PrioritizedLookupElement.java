// Stand-in for the IDE host's PrioritizedLookupElement: a lookup item with a priority among the others.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;

/**
 * getObject returns this wrapper, not the wrapped item's object as the host's decorator gives.
 */
public final class PrioritizedLookupElement extends LookupElement {
  private final LookupElement myDelegate;
  private final double myPriority;

  private PrioritizedLookupElement(LookupElement delegate, double priority) {
    myDelegate = delegate;
    myPriority = priority;
  }

  public static LookupElement withPriority(LookupElement element, double priority) {
    return new PrioritizedLookupElement(element, priority);
  }

  public double getPriority() { return myPriority; }

  @Override public String getLookupString() { return myDelegate.getLookupString(); }

  @Override public PsiElement getPsiElement() { return myDelegate.getPsiElement(); }
}
