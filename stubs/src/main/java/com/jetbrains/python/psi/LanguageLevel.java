// Stand-in for the host Python plug-in's LanguageLevel: the Python versions.
package com.jetbrains.python.psi;

public enum LanguageLevel {
  PYTHON27, PYTHON311;

  /**
   * Ignores the element and gives the default; the real method reads the level of the element's
   * file.
   */
  public static LanguageLevel forElement(com.intellij.psi.PsiElement element) {
    return getDefault();
  }

  public static LanguageLevel getDefault() {
    return PYTHON311;
  }
}
