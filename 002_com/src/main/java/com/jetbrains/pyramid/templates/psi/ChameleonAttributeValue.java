package com.jetbrains.pyramid.templates.psi;

import com.intellij.lang.ASTNode;

/**
 * The quoted value of a Chameleon attribute.
 */
public class ChameleonAttributeValue extends ChameleonPsiElement {
  public ChameleonAttributeValue(ASTNode node) {
    super(node);
  }

  /**
   * A fixed name, in place of the base class's ChameleonPsiElement:<type> form.
   */
  @Override
  public String toString() {
    return "ChameleonAttributeValue";
  }
}
