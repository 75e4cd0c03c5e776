package com.jetbrains.jinja2.template.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.types.PyType;

/**
 * A tag that declares template variables (for, with, set, cycle ... as, ...).
 */
public interface VariableDeclaringTag extends PsiElement {
  /**
   * @param insideTag true when the variables are looked up inside the tag's scope
   * @return false when the processor asked to stop
   */
  boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean insideTag);

  /**
   * The Python type the tag's declared variables get; each kind of tag works it out itself.
   */
  PyType computeVariableType();
}
