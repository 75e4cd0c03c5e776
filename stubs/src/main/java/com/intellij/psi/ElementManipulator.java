// Stand-in for the IDE host's ElementManipulator: changes the text of an element in place.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public interface ElementManipulator<T extends PsiElement> {
  T handleContentChange(T element, String newContent) throws IncorrectOperationException;
}
