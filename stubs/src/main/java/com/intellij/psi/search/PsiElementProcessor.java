// Stand-in for the IDE host's PsiElementProcessor: a visitor over elements that can stop the walk.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

public interface PsiElementProcessor<T extends PsiElement> {
  boolean execute(T element);
}
