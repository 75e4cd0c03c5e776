/*
 * Leaf node holding text of the surrounding outer language inside a template, built from an
 * element type and its characters.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class DjangoOuterLanguageElement extends LeafPsiElement implements OuterLanguageElement {
  public DjangoOuterLanguageElement(@NotNull final IElementType type, final CharSequence charSequence) {
    super(type, charSequence);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Visitors receive it through visitOuterLanguageElement rather than the generic visitElement.
    visitor.visitOuterLanguageElement(this);
  }
}
