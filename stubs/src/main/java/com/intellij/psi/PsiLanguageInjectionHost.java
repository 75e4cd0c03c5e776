// Stand-in for the IDE host's PsiLanguageInjectionHost: an element whose text another language may be injected in.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
  default boolean isValidHost() {
    return true;
  }
}
