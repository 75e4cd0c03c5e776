// Stand-in for the IDE host's PairedBraceMatcher (extension point lang.braceMatcher, by language): the token pairs
// the editor highlights as matching braces.
package com.intellij.lang;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public interface PairedBraceMatcher {
  BracePair[] getPairs();

  boolean isPairedBracesAllowedBeforeType(IElementType lbraceType, IElementType contextType);

  int getCodeConstructStart(PsiFile file, int openingBraceOffset);
}
