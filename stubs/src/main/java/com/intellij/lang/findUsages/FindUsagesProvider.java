// Stand-in for the IDE host's FindUsagesProvider: only what this plug-in calls or overrides.
package com.intellij.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.psi.PsiElement;

public interface FindUsagesProvider {
  default WordsScanner getWordsScanner() {
    return null;
  }

  boolean canFindUsagesFor(PsiElement psiElement);

  String getHelpId(PsiElement psiElement);

  String getType(PsiElement element);

  String getDescriptiveName(PsiElement element);

  String getNodeText(PsiElement element, boolean useFullName);
}
