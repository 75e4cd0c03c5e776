// Stand-in for the IDE host's PsiErrorElementImpl: a parse error node, its own PSI.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;

public class PsiErrorElementImpl extends CompositeElement implements PsiErrorElement {
  private final String myDescription;

  public PsiErrorElementImpl(String description) {
    super(TokenType.ERROR_ELEMENT);
    myDescription = description;
  }

  @Override public String getErrorDescription() { return myDescription; }

  @Override public ASTNode getNode() { return this; }

  @Override protected PsiElement createPsi() { return this; }

  @Override public String getText() { return super.getText(); }

  @Override public String toString() { return "PsiErrorElement:" + myDescription; }
}
