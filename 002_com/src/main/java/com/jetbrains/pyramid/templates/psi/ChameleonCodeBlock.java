/*
 * Its toString returns a fixed label instead of the base class's node-type text.
 */
package com.jetbrains.pyramid.templates.psi;

import com.intellij.lang.ASTNode;

/**
 * A <?python ... ?> block of Python statements.
 */
public class ChameleonCodeBlock extends ChameleonPsiElement {
  public ChameleonCodeBlock(ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "ChameleonCodeBlock";
  }
}
