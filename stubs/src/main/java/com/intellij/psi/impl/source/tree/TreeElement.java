// Stand-in for the IDE host's TreeElement: a node of the AST, linked to its parent and siblings.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodes with no children inherit these add and remove methods, which quietly do nothing here,
 * whereas the IDE's leaf elements throw when a child is added or removed.
 */
public abstract class TreeElement implements ASTNode {
  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;

  protected TreeElement(IElementType type) {
    myType = type;
  }

  @Override public IElementType getElementType() { return myType; }

  @Override public CompositeElement getTreeParent() { return myParent; }

  @Override public TreeElement getTreeNext() { return myNext; }

  @Override public TreeElement getTreePrev() { return myPrev; }

  @Override public ASTNode getFirstChildNode() { return null; }

  @Override public ASTNode getLastChildNode() { return null; }

  @Override public String getText() { return getChars().toString(); }

  @Override
  public int getStartOffset() {
    int offset = 0;
    for (TreeElement e = this; e.myParent != null; e = e.myParent) {
      for (TreeElement p = e.myPrev; p != null; p = p.myPrev) offset += p.getTextLength();
    }
    return offset;
  }

  @Override
  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  @Override
  public ASTNode findChildByType(IElementType type) {
    return findChildByType(TokenSet.create(type));
  }

  @Override
  public ASTNode findChildByType(TokenSet types) {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) return child;
    }
    return null;
  }

  @Override
  public <T extends PsiElement> T getPsi(Class<T> clazz) {
    return clazz.cast(getPsi());
  }

  /** A leaf holds no children: nothing is added. */
  @Override
  public void addChild(ASTNode child) {
  }

  @Override
  public void addChild(ASTNode child, ASTNode anchorBefore) {
  }

  @Override
  public void removeChild(ASTNode child) {
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
