/*
 * PSI node for a member name in a template, acting as a named element whose name is its source
 * text. Its references come from the registered providers, and the first of them serves as its
 * single reference. Renaming swaps the node in the tree for a newly generated one.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.template.Jinja2TemplateElementGenerator;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class Jinja2MemberNameImpl extends Jinja2ElementImpl implements PsiNamedElement {
  public Jinja2MemberNameImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public String toString() {
    return "DjangoMemberName:" + getText();
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this, PsiReferenceService.Hints.NO_HINTS);
  }

  @Override
  public PsiReference getReference() {
    // Only the first provider reference counts as the primary one, so the result is null when
    // providers contribute none.
    return Arrays.stream(getReferences()).findFirst().orElse(null);
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // A new member-name node is built from the given text and replaces this one. The replacement
    // is returned, since this node is not changed in place.
    return replace(Jinja2TemplateElementGenerator.Companion.getInstance(getProject()).createMemberName(name));
  }

  @Override
  public String getName() {
    return getText();
  }
}
