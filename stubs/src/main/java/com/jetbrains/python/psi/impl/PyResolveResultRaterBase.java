// Stand-in for the host Python plug-in's PyResolveResultRaterBase (extension point Pythonid.resolveResultRater).
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;

public abstract class PyResolveResultRaterBase {
  public int getImportElementRate(PsiElement target) {
    return 0;
  }
}
