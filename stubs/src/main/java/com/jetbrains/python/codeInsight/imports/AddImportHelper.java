// Stand-in for the host Python plug-in's AddImportHelper: only what this plug-in calls (the stand-in's PSI is
// read-only, so no import is added).
package com.jetbrains.python.codeInsight.imports;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class AddImportHelper {
  private AddImportHelper() {
  }

  public enum ImportPriority { FUTURE, BUILTIN, THIRD_PARTY, PROJECT }

  public static boolean addOrUpdateFromImportStatement(PsiFile file, String from, String name, String asName,
                                                       ImportPriority priority, PsiElement anchor) {
    return false;
  }
}
