// Stand-in for the IDE host's PlatformPatterns.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns {
  public static PsiElementPattern.Capture<PsiElement> psiElement() {
    return psiElement(PsiElement.class);
  }

  public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) {
    return new PsiElementPattern.Capture<>(aClass);
  }

  public static PsiElementPattern.Capture<PsiElement> psiElement(com.intellij.psi.tree.IElementType type) {
    return psiElement().withElementType(com.intellij.psi.tree.TokenSet.create(type));
  }
}
