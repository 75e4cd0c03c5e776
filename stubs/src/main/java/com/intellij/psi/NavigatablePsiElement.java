// Stand-in for the IDE host's NavigatablePsiElement: a PSI element one can navigate to.
package com.intellij.psi;

public interface NavigatablePsiElement extends PsiElement, com.intellij.pom.Navigatable {
  NavigatablePsiElement[] EMPTY_NAVIGATABLE_ELEMENT_ARRAY = new NavigatablePsiElement[0];

  String getName();

  default com.intellij.navigation.ItemPresentation getPresentation() {
    return null;
  }
}
