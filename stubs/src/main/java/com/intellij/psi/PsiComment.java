// Stand-in for the IDE host's PsiComment.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface PsiComment extends PsiElement {
  IElementType getTokenType();
}
