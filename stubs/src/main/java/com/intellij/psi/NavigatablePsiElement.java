// Stand-in for the IDE host's NavigatablePsiElement: a PSI element one can navigate to.
package com.intellij.psi;

public interface NavigatablePsiElement extends PsiElement, com.intellij.pom.Navigatable {
  String getName();
}
