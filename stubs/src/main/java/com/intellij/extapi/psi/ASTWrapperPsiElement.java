// Stand-in for the IDE host's ASTWrapperPsiElement: a PSI element over a composite AST node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

public class ASTWrapperPsiElement implements PsiElement {
  private final ASTNode myNode;

  public ASTWrapperPsiElement(ASTNode node) {
    myNode = node;
  }

  @Override
  public ASTNode getNode() {
    return myNode;
  }

  public String getName() {
    return null;
  }

  protected PsiElement findChildByType(com.intellij.psi.tree.IElementType type) {
    ASTNode child = myNode.findChildByType(type);
    return child == null ? null : child.getPsi();
  }

  protected <T extends PsiElement> T findChildByClass(Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  protected PsiElement findNotNullChildByType(com.intellij.psi.tree.IElementType type) {
    PsiElement child = findChildByType(type);
    if (child == null) throw new IllegalStateException("no child of type " + type + " in " + this);
    return child;
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> T[] findChildrenByClass(Class<T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  public com.intellij.navigation.ItemPresentation getPresentation() {
    return null;
  }

  public void subtreeChanged() {
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myNode.getElementType() + ")";
  }
}
