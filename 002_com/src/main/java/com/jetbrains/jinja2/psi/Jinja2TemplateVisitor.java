/*
 * Dispatch points for template PSI elements, each defaulting to a more general handler so a
 * subclass can override at the level it needs. Include/extends, block and load tags and tag names
 * fall through visitDjangoElement, the URL tag goes through visitTag, and every chain ends in
 * visitElement.
 */
package com.jetbrains.jinja2.psi;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2RelationExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2TagNameImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTag;
import com.jetbrains.jinja2.template.tags.Jinja2IncludeExtendsTag;
import com.jetbrains.jinja2.template.tags.Jinja2LoadTag;
import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.jetbrains.django.lang.template.tags.Jinja2UrlTag;

import org.jetbrains.annotations.NotNull;

/**
 * Overriding visitDjangoElement alone catches the four specific callbacks that delegate to it, but
 * not tag elements, string literals, variable references or relation expressions, which go
 * straight to visitElement.
 */
public abstract class Jinja2TemplateVisitor extends PsiElementVisitor {

  public void visitDjangoElement(final Jinja2ElementImpl node) {
    visitElement(node);
	}

  public void visitIncludeExtendsTag(final Jinja2IncludeExtendsTag include) {
    visitDjangoElement(include);
  }

  public void visitBlockTag(final Jinja2BlockTag block) {
    visitDjangoElement(block);
  }

  public void visitLoadTag(final Jinja2LoadTag load) {
    visitDjangoElement(load);
  }

  public void visitDjangoTagName(final Jinja2TagNameImpl tag) {
    visitDjangoElement(tag);
  }

  public void visitDjangoTagElement(final DjangoTagElementImpl tag) {
    visitElement(tag);
  }

  public void visitStringLiteral(final DjangoStringLiteralImpl literal) {
    visitElement(literal);
  }

  public void visitVariableReference(final Jinja2VariableReferenceImpl reference) {
    visitElement(reference);
  }

  public void visitRelationExpression(final Jinja2RelationExpressionImpl expression) {
    visitElement(expression);
  }

  /**
   * A URL tag is passed on as a general tag, so overrides of visitTag also see it.
   */
  public void visitUrlTag(@NotNull final Jinja2UrlTag urlTag) {
    visitTag(urlTag);
  }

  public void visitTag(@NotNull final Jinja2Tag tag) {
    visitElement(tag);
  }
}
