// Stand-in for the IDE host's ElementManipulators: the text of elements cannot be changed here, so the
// manipulator refuses.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public final class ElementManipulators {
  private ElementManipulators() {
  }

  public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
    return (e, newContent) -> {
      throw new IncorrectOperationException("cannot change the text of " + e);
    };
  }
}
