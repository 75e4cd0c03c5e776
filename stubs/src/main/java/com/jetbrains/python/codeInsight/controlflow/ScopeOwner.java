// Stand-in for the host Python plug-in's ScopeOwner: an element with a name scope (file, class, function).
package com.jetbrains.python.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

public interface ScopeOwner extends PsiElement {
}
