// Stand-in for the IDE host's BindablePsiReference: only what this plug-in calls.
package com.intellij.refactoring.rename;

public interface BindablePsiReference extends com.intellij.psi.PsiReference {
}
