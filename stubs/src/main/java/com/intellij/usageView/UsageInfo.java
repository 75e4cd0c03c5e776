// Stand-in for the IDE host's UsageInfo: a place that uses an element.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];
  private final PsiElement myElement;

  public UsageInfo(PsiElement element) {
    myElement = element;
  }

  public PsiElement getElement() {
    return myElement;
  }
}
