// Stand-in for the IDE host's SmartPointerManager: the stand-in never reparses, so a pointer holds the element.
package com.intellij.psi;

public final class SmartPointerManager {
  private SmartPointerManager() {
  }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return () -> element;
  }
}
