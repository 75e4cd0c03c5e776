// Stand-in for the host Python plug-in's CompositeRefactoringElementListener: passes events on to several listeners.
package com.jetbrains.python.run;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeRefactoringElementListener implements RefactoringElementListener {
  private final List<RefactoringElementListener> myListeners;

  public CompositeRefactoringElementListener(RefactoringElementListener... listeners) {
    myListeners = new ArrayList<>(Arrays.asList(listeners));
  }

  public CompositeRefactoringElementListener plus(RefactoringElementListener listener) {
    CompositeRefactoringElementListener result = new CompositeRefactoringElementListener();
    result.myListeners.addAll(myListeners);
    result.myListeners.add(listener);
    return result;
  }

  @Override public void elementMoved(PsiElement newElement) { myListeners.forEach(l -> l.elementMoved(newElement)); }

  @Override public void elementRenamed(PsiElement newElement) { myListeners.forEach(l -> l.elementRenamed(newElement)); }
}
