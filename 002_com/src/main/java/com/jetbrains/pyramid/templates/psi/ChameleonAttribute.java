package com.jetbrains.pyramid.templates.psi;

import com.intellij.lang.ASTNode;

/**
 * A tal:, metal: or i18n: attribute: its prefix, statement name and value.
 */
public class ChameleonAttribute extends ChameleonPsiElement {
  public ChameleonAttribute(ASTNode node) {
    super(node);
  }

  /**
   * A fixed name replaces the base's ChameleonPsiElement:<type> text.
   */
  @Override
  public String toString() {
    return "ChameleonAttribute";
  }
}
