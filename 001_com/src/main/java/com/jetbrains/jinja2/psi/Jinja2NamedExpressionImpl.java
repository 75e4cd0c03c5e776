/*
 * A declared template name whose name is its whole text. Renaming swaps the element for a
 * generated variable reference, and its references come only from registered providers.
 */
package com.jetbrains.jinja2.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.jinja2.template.Jinja2TemplateElementGenerator;
import org.jetbrains.annotations.NotNull;

/**
 * A name a tag declares ({% for x in ... %}, {% with x=... %}, {% set x = ... %}, "as x", macro parameters).
 */
public class Jinja2NamedExpressionImpl extends Jinja2ElementImpl implements PsiNamedElement {
  public Jinja2NamedExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    return getText();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // replace returns the new element, so the caller gets the reference made for the new name
    // rather than this element, which is no longer in the tree.
    return replace(Jinja2TemplateElementGenerator.Companion.getInstance(getProject()).createVariableReference(name));
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  @Override
  public String toString() {
    // A prefix plus the element's text, as seen when the PSI tree is printed.
    return "DjangoNamedExpression:" + getText();
  }
}
