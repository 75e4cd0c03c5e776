// Stand-in for the IDE host's CodeStyleManager: only what this plug-in calls (the stand-in formats nothing).
package com.intellij.psi.codeStyle;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

public class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  public static CodeStyleManager getInstance(PsiManager manager) {
    return INSTANCE;
  }

  public PsiElement reformat(PsiElement element) {
    return element;
  }
}
