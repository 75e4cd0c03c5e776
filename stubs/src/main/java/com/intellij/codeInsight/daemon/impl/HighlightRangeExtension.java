// Stand-in for the IDE host's HighlightRangeExtension: asks for parents of changed elements to be highlighted too.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiFile;

public interface HighlightRangeExtension {
  boolean isForceHighlightParents(PsiFile file);
}
