// Stand-in for the IDE host's PsiCacheKey: a value computed from a PSI element (computed on each read here).
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

public class PsiCacheKey<T, H extends PsiElement> {
  private final com.intellij.util.Function<H, T> myFunction;

  private PsiCacheKey(com.intellij.util.Function<H, T> function) {
    myFunction = function;
  }

  public static <T, H extends PsiElement> PsiCacheKey<T, H> create(String name, com.intellij.util.Function<H, T> function,
                                                                   Object modificationCount) {
    return new PsiCacheKey<>(function);
  }

  public T getValue(H element) {
    return myFunction.fun(element);
  }
}
