package com.jetbrains.pyramid.templates.psi;

import com.intellij.lang.ASTNode;

/**
 * A tal:repeat value: the loop variable (a target) and the sequence expression.
 */
public class ChameleonRepeat extends ChameleonPsiElement {
  public ChameleonRepeat(ASTNode node) {
    super(node);
  }

  /**
   * A fixed name replaces the base's ChameleonPsiElement:<type> text.
   */
  @Override
  public String toString() {
    return "ChameleonRepeat";
  }
}
