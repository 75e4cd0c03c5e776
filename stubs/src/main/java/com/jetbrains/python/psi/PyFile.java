// Stand-in for the host Python plug-in's PyFile: only what this plug-in calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiFile;

public interface PyFile extends PsiFile {
  PyFunction findTopLevelFunction(String name);
}
