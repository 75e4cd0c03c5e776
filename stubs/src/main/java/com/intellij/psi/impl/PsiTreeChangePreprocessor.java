// Stand-in for the IDE host's PsiTreeChangePreprocessor (extension point psi.treeChangePreprocessor).
package com.intellij.psi.impl;

public interface PsiTreeChangePreprocessor {
  void treeChanged(PsiTreeChangeEventImpl event);
}
