/*
 * PSI node for a variable reference in a template. References come first from the for-tag helper,
 * which takes precedence, and only otherwise from the registered providers. The primary reference
 * is the first of those. Template visitors receive their variable-reference callback.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.tags.Jinja2ForTag;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class Jinja2VariableReferenceImpl extends Jinja2ElementImpl {
  public Jinja2VariableReferenceImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String getName() {
    return getText();
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // When the for-tag helper yields a reference, it becomes the only reference and the providers
    // are never consulted.
    PsiReference referenceFromForTag = Jinja2ForTag.createForLoopReference(this);
    // for-loop variable has own reference
    if (referenceFromForTag != null) {
      return new PsiReference[]{referenceFromForTag};
    }
    // Otherwise every reference the providers contribute is returned, which may be an empty array.
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  @Override
  public PsiReference getReference() {
    // The primary reference is the first element of getReferences, so a for-loop reference wins
    // when present. The result is null when there are none.
    return Arrays.stream(getReferences()).findFirst().orElse(null);
  }

  @Override
  public String toString() {
    return "DjangoVariableReference:" + getText();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor)visitor).visitVariableReference(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
