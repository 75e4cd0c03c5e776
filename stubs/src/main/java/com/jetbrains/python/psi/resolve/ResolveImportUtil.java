// Stand-in for the host Python plug-in's ResolveImportUtil: module resolution needs the Python engine, so no module
// resolves.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;

import java.util.List;

public final class ResolveImportUtil {
  private ResolveImportUtil() {
  }

  public static List<PsiElement> resolveModule(QualifiedName name, PsiFile sourceFile, boolean importIsAbsolute, int relativeLevel) {
    return List.of();
  }
}
