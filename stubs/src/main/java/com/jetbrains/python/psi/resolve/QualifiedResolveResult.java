// Stand-in for the host Python plug-in's QualifiedResolveResult: what a reference resolves to after following
// assignments.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

public interface QualifiedResolveResult extends ResolveResult {
}
