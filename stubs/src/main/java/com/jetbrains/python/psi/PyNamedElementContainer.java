// Stand-in for the host Python plug-in's PyNamedElementContainer.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;

import java.util.List;

public interface PyNamedElementContainer extends PyElement {
  List<PsiNamedElement> getNamedElements();
}
