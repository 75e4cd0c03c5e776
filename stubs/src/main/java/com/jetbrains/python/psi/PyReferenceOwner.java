// Stand-in for the host Python plug-in's PyReferenceOwner: only what this plug-in calls (an element with a reference
// resolved in a resolve context).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;

public interface PyReferenceOwner extends PyElement {
  PsiPolyVariantReference getReference(PyResolveContext context);
}
