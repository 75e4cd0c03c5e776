/*
 * Filter-name element whose text appears in its toString label and whose reference is a
 * DjangoFilterReference.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.template.psi.DjangoFilterName;
import com.jetbrains.jinja2.template.ref.DjangoFilterReference;

import org.jetbrains.annotations.NotNull;

public class Jinja2FilterNameImpl extends Jinja2ElementImpl implements DjangoFilterName {
  public Jinja2FilterNameImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoFilterName:" + getText();
  }

  @Override
  public PsiReference getReference() {
    // Each call builds a fresh reference wrapping this element; none is cached.
    return new DjangoFilterReference(this);
  }
}
