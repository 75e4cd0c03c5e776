// Stand-in for the host Python plug-in's DocStringUtil: the project's docstring format (reStructuredText here, as the
// host's default).
package com.jetbrains.python.documentation.docstrings;

import com.intellij.psi.PsiElement;

public final class DocStringUtil {
  private DocStringUtil() {
  }

  public static DocStringFormat getConfiguredDocStringFormat(PsiElement element) {
    // Fixed here; the host reads the project's setting.
    return DocStringFormat.REST;
  }
}
