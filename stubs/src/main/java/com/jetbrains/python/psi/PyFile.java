// Stand-in for the host Python plug-in's PyFile: only what this plug-in calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.List;

public interface PyFile extends PyElement, PsiFile {
  List<PyStatement> getStatements();

  PyFunction findTopLevelFunction(String name);

  Iterable<PyElement> iterateNames();

  List<RatedResolveResult> multiResolveName(String name);

  PsiElement getElementNamed(String name);
}
