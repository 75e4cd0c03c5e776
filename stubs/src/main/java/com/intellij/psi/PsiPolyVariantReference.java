// Stand-in for the IDE host's PsiPolyVariantReference: a reference that may resolve to several targets.
package com.intellij.psi;

public interface PsiPolyVariantReference extends PsiReference {
  ResolveResult[] multiResolve(boolean incompleteCode);
}
