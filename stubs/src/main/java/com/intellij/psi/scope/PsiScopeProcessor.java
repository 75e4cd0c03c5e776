// Stand-in for the IDE host's PsiScopeProcessor: is given the declarations of a scope one at a time.
package com.intellij.psi.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

public interface PsiScopeProcessor {
  /** False stops the walk. */
  boolean execute(PsiElement element, ResolveState state);
}
