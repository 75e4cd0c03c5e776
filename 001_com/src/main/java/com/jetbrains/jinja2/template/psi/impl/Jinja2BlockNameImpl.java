/*
 * Block-name element whose name is its raw text and whose reference is a Jinja2BlockNameReference
 * pointing from this element.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.ref.Jinja2BlockNameReference;

import org.jetbrains.annotations.NotNull;

public class Jinja2BlockNameImpl extends Jinja2ElementImpl {
  public Jinja2BlockNameImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String getName() {
    return getText();
  }

  @Override
  public Jinja2BlockNameReference getReference() {
    // A new reference object is built on every call; none is cached.
    return new Jinja2BlockNameReference(this);
  }

  @Override
  public String toString() {
    return "DjangoBlockName:" + getText();
  }
}
