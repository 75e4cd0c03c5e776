// Stand-in for the IDE host's LookupElement: one completion variant.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

public abstract class LookupElement {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  public abstract String getLookupString();

  public Object getObject() {
    return this;
  }

  @Override
  public String toString() {
    return getLookupString();
  }

  /** The element the variant stands for: its object, where that is one. */
  public PsiElement getPsiElement() {
    return getObject() instanceof PsiElement element ? element : null;
  }

  /** The stand-in keeps no policy. */
  public LookupElement withAutoCompletionPolicy(AutoCompletionPolicy policy) {
    return this;
  }
}
