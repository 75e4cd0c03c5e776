// Stand-in for the host Python plug-in's PythonPatterns: element patterns for Python PSI.
package com.jetbrains.python.patterns;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;

public class PythonPatterns extends PlatformPatterns {
  public static PsiElementPattern.Capture<PsiElement> psiElement() {
    return PlatformPatterns.psiElement();
  }

  public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) {
    return PlatformPatterns.psiElement(aClass);
  }
}
