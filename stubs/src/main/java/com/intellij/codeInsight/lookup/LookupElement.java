// Stand-in for the IDE host's LookupElement: an item of a completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

public abstract class LookupElement {
  public abstract String getLookupString();

  public PsiElement getPsiElement() {
    return null;
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
