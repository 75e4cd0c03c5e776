// Stand-in for the IDE host's PsiRecursiveVisitor: only what this plug-in calls.
package com.intellij.psi;

public interface PsiRecursiveVisitor {
}
