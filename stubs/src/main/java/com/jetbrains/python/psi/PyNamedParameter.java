// Stand-in for the host Python plug-in's PyNamedParameter.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;

public interface PyNamedParameter extends PyParameter, PsiNamedElement, PyTypedElement {

  /** **kwargs */
  default boolean isKeywordContainer() {
    // Always false here, as is isPositionalContainer; the Python plug-in reports ** and *
    // parameters.
    return false;
  }

  /** *args */
  default boolean isPositionalContainer() {
    return false;
  }
}
