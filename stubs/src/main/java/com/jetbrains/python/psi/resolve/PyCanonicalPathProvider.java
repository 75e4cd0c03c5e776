// Stand-in for the IDE host's PyCanonicalPathProvider: the importable path plug-ins give a symbol (extension point Pythonid.canonicalPathProvider).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;

public interface PyCanonicalPathProvider {
  com.intellij.openapi.extensions.ExtensionPointName<PyCanonicalPathProvider> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("Pythonid.canonicalPathProvider");

  QualifiedName getCanonicalPath(PsiElement symbol, QualifiedName qName, PsiElement foothold);
}
