package com.jetbrains.pyramid.templates.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyElement;

/**
 * A ${...} substitution; a Python element, so Python tooling treats its expression as Python.
 */
public class ChameleonSubstitution extends ChameleonPsiElement implements PyElement {
  public ChameleonSubstitution(ASTNode node) {
    super(node);
  }

  /**
   * A fixed name, in place of the ChameleonPsiElement:<type> text the base class would give.
   */
  @Override
  public String toString() {
    return "ChameleonSubstitution";
  }
}
