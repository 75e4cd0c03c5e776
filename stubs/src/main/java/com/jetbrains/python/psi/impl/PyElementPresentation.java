// Stand-in for the host Python plug-in's PyElementPresentation: an element shown by its name.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.PyElement;
import com.intellij.navigation.ItemPresentation;

public class PyElementPresentation implements ItemPresentation {
  private final PyElement myElement;

  public PyElementPresentation(PyElement element) {
    myElement = element;
  }

  @Override
  public String getPresentableText() {
    return myElement instanceof PsiNamedElement ? ((PsiNamedElement)myElement).getName() : myElement.getText();
  }
}
