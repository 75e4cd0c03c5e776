// Stand-in for the IDE host's ASTNode: only what this plug-in calls.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface ASTNode {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  IElementType getElementType();

  String getText();

  CharSequence getChars();

  int getStartOffset();

  int getTextLength();

  TextRange getTextRange();

  ASTNode getTreeParent();

  ASTNode getFirstChildNode();

  ASTNode getLastChildNode();

  ASTNode getTreeNext();

  ASTNode getTreePrev();

  ASTNode[] getChildren(TokenSet filter);

  ASTNode findChildByType(IElementType type);

  ASTNode findChildByType(TokenSet types);

  PsiElement getPsi();

  <T extends PsiElement> T getPsi(Class<T> clazz);

  void addChild(ASTNode child);

  void addChild(ASTNode child, ASTNode anchorBefore);

  void removeChild(ASTNode child);
}
