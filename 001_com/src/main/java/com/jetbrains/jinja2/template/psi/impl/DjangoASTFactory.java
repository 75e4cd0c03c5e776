/*
 * Builds tree nodes for the template parser: composite nodes of type XML_TAG become
 * DjangoTagElementImpl, and leaves whose type is any DjangoOuterElementType become
 * DjangoOuterLanguageElement carrying the leaf's characters.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.jinja2.template.psi.DjangoOuterElementType;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

import org.jetbrains.annotations.NotNull;

public class DjangoASTFactory extends ASTFactory {
  @Override
  public CompositeElement createComposite(@NotNull final IElementType iElementType)
  {
    if (iElementType == Jinja2TemplateElementTypes.XML_TAG) {
      return new DjangoTagElementImpl();
    }

    // Any other composite type yields null, so this factory supplies only the tag node itself.
    return null;
  }

  @Override
  public LeafElement createLeaf(@NotNull final IElementType type, @NotNull final CharSequence charSequence) {
    if (type instanceof DjangoOuterElementType) {
      return new DjangoOuterLanguageElement(type, charSequence);
    }

    // Leaves of every other type also yield null.
    return null;
  }
}
