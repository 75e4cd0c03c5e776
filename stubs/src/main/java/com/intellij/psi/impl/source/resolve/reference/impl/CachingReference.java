// Stand-in for the IDE host's CachingReference: only what this plug-in calls.
package com.intellij.psi.impl.source.resolve.reference.impl;

public abstract class CachingReference implements com.intellij.psi.PsiReference {
  public static <T extends com.intellij.psi.PsiElement> com.intellij.psi.ElementManipulator<T> getManipulator(T element) {
    return com.intellij.psi.ElementManipulators.getManipulator(element);
  }
}
