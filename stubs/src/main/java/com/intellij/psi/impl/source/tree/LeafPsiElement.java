// Stand-in for the IDE host's LeafPsiElement: a token that is its own PSI.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class LeafPsiElement extends LeafElement implements PsiElement {
  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override public ASTNode getNode() { return this; }

  @Override public PsiElement getPsi() { return this; }

  @Override public String getText() { return super.getText(); }

  @Override public Language getLanguage() { return getElementType().getLanguage(); }

  @Override public String toString() { return "PsiElement(" + getElementType() + ")"; }
}
