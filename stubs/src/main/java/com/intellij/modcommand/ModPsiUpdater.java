// Stand-in for the IDE host's ModPsiUpdater: only what this plug-in calls (writable copies of PSI, and renames started
// after the change).
package com.intellij.modcommand;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface ModPsiUpdater {
  <E extends PsiElement> E getWritable(E element);

  void rename(PsiElement element, List<String> suggestedNames);
}
