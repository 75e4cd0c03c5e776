// Stand-in for the IDE host's PsiWhiteSpaceImpl: a whitespace token.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
  public PsiWhiteSpaceImpl(IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override public String toString() { return "PsiWhiteSpace"; }
}
