// Stand-in for the IDE host's CompositePsiElement: only what this plug-in calls.
package com.intellij.psi.impl.source.tree;

public abstract class CompositePsiElement extends CompositeElement implements com.intellij.psi.PsiElement {
  protected CompositePsiElement(com.intellij.psi.tree.IElementType type) {
    super(type);
    setPsi(this);
  }

  @Override
  public com.intellij.lang.ASTNode getNode() {
    return this;
  }

  @Override
  public String getText() {
    return super.getText();
  }

  @Override
  public com.intellij.openapi.util.TextRange getTextRange() {
    return super.getTextRange();
  }

  @Override
  public int getTextLength() {
    return super.getTextLength();
  }

  @Override
  public com.intellij.psi.PsiElement[] getChildren() {
    java.util.List<com.intellij.psi.PsiElement> result = new java.util.ArrayList<>();
    for (com.intellij.lang.ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child instanceof CompositeElement) result.add(child.getPsi());
    }
    return result.toArray(com.intellij.psi.PsiElement.EMPTY_ARRAY);
  }
}
