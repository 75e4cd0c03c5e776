// Stand-in for the IDE host's TailTypeDecorator: a completion item with the tail typed after it.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.TailType;

/**
 * Unlike the host, getObject is not delegated.
 */
public final class TailTypeDecorator extends LookupElement {
  private final LookupElement myDelegate;
  private final TailType myTailType;

  private TailTypeDecorator(LookupElement delegate, TailType tailType) {
    myDelegate = delegate;
    myTailType = tailType;
  }

  public static TailTypeDecorator withTail(LookupElement element, TailType tailType) {
    return new TailTypeDecorator(element, tailType);
  }

  @Override
  public String getLookupString() {
    return myDelegate.getLookupString();
  }

  public TailType getTailType() {
    return myTailType;
  }
}
