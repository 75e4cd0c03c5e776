// Stand-in for the host Python plug-in's ScopeUtil: the scope owner (function, class, file) an element is in.
package com.jetbrains.python.codeInsight.dataflow.scope;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;

public final class ScopeUtil {
  private ScopeUtil() {
  }

  public static ScopeOwner getScopeOwner(PsiElement element) {
    for (PsiElement e = element == null ? null : element.getParent(); e != null; e = e.getParent()) {
      if (e instanceof ScopeOwner) return (ScopeOwner)e;
    }
    return null;
  }
}
