package com.jetbrains.django.lang.template;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.psi.impl.DjangoElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoRelationExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagNameImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;
import com.jetbrains.django.lang.template.tags.DjangoBlockTag;
import com.jetbrains.django.lang.template.tags.DjangoIncludeExtendsTag;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;
import com.jetbrains.django.lang.template.tags.DjangoTag;
import com.jetbrains.django.lang.template.tags.DjangoUrlTag;

import org.jetbrains.annotations.NotNull;

/**
 * Each visit method falls back to a broader one. Include/extends, block, load and tag-name nodes
 * reach visitDjangoElement. Tag elements, literals, variable references and relation expressions
 * go directly to visitElement.
 */
public abstract class DjangoTemplateVisitor extends PsiElementVisitor {

  public void visitDjangoElement(final DjangoElementImpl node) {
    visitElement(node);
	}

  public void visitIncludeExtendsTag(final DjangoIncludeExtendsTag include) {
    visitDjangoElement(include);
  }

  public void visitBlockTag(final DjangoBlockTag block) {
    visitDjangoElement(block);
  }

  public void visitLoadTag(final DjangoLoadTag load) {
    visitDjangoElement(load);
  }

  public void visitDjangoTagName(final DjangoTagNameImpl tag) {
    visitDjangoElement(tag);
  }

  public void visitDjangoTagElement(final DjangoTagElementImpl tag) {
    visitElement(tag);
  }

  public void visitStringLiteral(final DjangoStringLiteralImpl literal) {
    visitElement(literal);
  }

  public void visitVariableReference(final DjangoVariableReferenceImpl reference) {
    visitElement(reference);
  }

  public void visitRelationExpression(final DjangoRelationExpressionImpl expression) {
    visitElement(expression);
  }

  /**
   * URL tags go through visitTag, not visitDjangoElement.
   */
  public void visitUrlTag(@NotNull final DjangoUrlTag urlTag) {
    visitTag(urlTag);
  }

  public void visitTag(@NotNull final DjangoTag tag) {
    visitElement(tag);
  }
}
