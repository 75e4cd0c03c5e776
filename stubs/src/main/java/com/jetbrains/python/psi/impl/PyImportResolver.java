// Stand-in for the host Python plug-in's PyImportResolver (extension point Pythonid.importResolver): resolves an
// imported name the ordinary import search does not find.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;

public interface PyImportResolver {
  PsiElement resolveImportReference(QualifiedName name, PyQualifiedNameResolveContext context, boolean withRoots);
}
