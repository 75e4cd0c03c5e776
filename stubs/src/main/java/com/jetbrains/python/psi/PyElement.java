// Stand-in for the host Python plug-in's PyElement: a Python PSI element.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public interface PyElement extends com.intellij.psi.NavigatablePsiElement {
}
