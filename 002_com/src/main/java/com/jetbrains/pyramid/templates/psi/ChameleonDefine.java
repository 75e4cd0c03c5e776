package com.jetbrains.pyramid.templates.psi;

import com.intellij.lang.ASTNode;

/**
 * A tal:define value: each name it defines (a target) and its expression; a later definition after ';' nests inside.
 */
public class ChameleonDefine extends ChameleonPsiElement {
  public ChameleonDefine(ASTNode node) {
    super(node);
  }

  /**
   * A fixed name, not the ChameleonPsiElement:<type> text the base class would give.
   */
  @Override
  public String toString() {
    return "ChameleonDefine";
  }
}
