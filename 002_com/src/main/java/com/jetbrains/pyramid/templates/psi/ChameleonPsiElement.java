package com.jetbrains.pyramid.templates.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

/**
 * Common base of the Chameleon elements; toString names the node type.
 */
public class ChameleonPsiElement extends ASTWrapperPsiElement {
  public ChameleonPsiElement(ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // Appends the element type, so nodes without their own toString can still be told apart.
    return "ChameleonPsiElement:" + getNode().getElementType();
  }
}
