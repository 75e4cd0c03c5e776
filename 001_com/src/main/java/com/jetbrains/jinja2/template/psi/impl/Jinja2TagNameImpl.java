/*
 * PSI node for the name of a template tag, acting as a named element whose name is its raw text.
 * It resolves through a tag reference built on each request. It also routes template visitors to
 * their tag-name callback, and it is renamed by replacing it with a generated node.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.template.Jinja2TemplateElementGenerator;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.ref.DjangoTagReference;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class Jinja2TagNameImpl extends Jinja2ElementImpl implements DjangoTagName, PsiNamedElement {
  public Jinja2TagNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String getTagName() {
    return getText();
  }

  public String toString() {
    return "DjangoTagName:" + getText();
  }

  @Override
  public PsiReference getReference() {
    // A fresh reference object is created on every call instead of being cached, so no reference
    // state is kept on the element between calls.
    return new DjangoTagReference(this);
  }


  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Template visitors get the tag-name callback, and other visitors get the generic
    // visitElement.
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor)visitor).visitDjangoTagName(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public String getName() {
    // Both getName and getTagName return the element text, so the named-element name is the tag
    // exactly as written.
    return getTagName();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // A new tag-name node is generated from the new text and swapped into the tree. The result is
    // the replacement node, not this one.
    return replace(Jinja2TemplateElementGenerator.Companion.getInstance(getProject()).createTagName(name));
  }
}
