// Stand-in for the host Python plug-in's PyElementVisitor.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElementVisitor;

public class PyElementVisitor extends PsiElementVisitor {
}
