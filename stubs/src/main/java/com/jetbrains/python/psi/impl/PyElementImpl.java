// Stand-in for the host Python plug-in's PyElementImpl: the base of Python PSI over an AST node.
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.psi.PyElement;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;
import com.intellij.navigation.ItemPresentation;

public class PyElementImpl extends ASTWrapperPsiElement implements PyElement {
  public PyElementImpl(ASTNode node) {
    super(node);
  }

  public String getName() {
    return null;
  }

  @Override
  public void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof com.jetbrains.python.psi.PyElementVisitor) ((com.jetbrains.python.psi.PyElementVisitor)visitor).accept(this);
    else visitor.visitElement(this);
  }

  public Icon getIcon(int flags) {
    return null;
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> List<T> findChildrenByType(IElementType type) {
    List<T> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) result.add((T)child.getPsi());
    }
    return result;
  }

  public PsiElement getStubOrPsiChild(IElementType type) {
    // This stub always searches the AST children, while the host plug-in's stub-based elements
    // read the child from the stub when one is loaded.
    return findChildByType(type);
  }

  public <T extends PsiElement> T getStubOrPsiParentOfType(Class<T> parentClass) {
    for (PsiElement parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parentClass.isInstance(parent)) return parentClass.cast(parent);
    }
    return null;
  }

  protected PsiElement childToPsi(com.intellij.psi.tree.IElementType type) {
    ASTNode child = getNode().findChildByType(type);
    return child == null ? null : child.getPsi();
  }

  /** The identifier token of this element (names are plain identifier children). */
  protected ASTNode getIdentifierNode() {
    return getNode().findChildByType(com.jetbrains.python.PyTokenTypes.IDENTIFIER);
  }

  public ItemPresentation getPresentation() {
    return null;
  }
}
