/*
 * Maps AST nodes to PSI elements for Django templates. A chain of element-type checks picks the
 * Django tag, url and string classes, and any other type falls through to the Jinja2 factory.
 * Types are compared by identity, because element types are registered singletons. The order of
 * checks matters only where a type could match twice, and here each branch tests a distinct
 * constant.
 */
package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgument;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgumentName;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgumentValue;
import com.jetbrains.django.lang.template.tags.Jinja2BlockTransTag;
import com.jetbrains.django.lang.template.tags.Jinja2RegroupTag;
import com.jetbrains.django.lang.template.tags.Jinja2StaticPrefixTag;
import com.jetbrains.django.lang.template.tags.Jinja2StaticTag;
import com.jetbrains.django.lang.template.tags.Jinja2UrlTag;
import com.jetbrains.jinja2.parsing.Jinja2ExpressionASTFactory;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

/**
 * Django specific element factory
 */
public class DjangoExpressionASTFactory extends Jinja2ExpressionASTFactory {
  public static PsiElement create(ASTNode node) {
    final IElementType type = node.getElementType();
    // REGROUP_TAG, BLOCKTRANS_TAG, STATIC_PREFIX and STATIC_TAG are unqualified, so they are
    // inherited through the superclass rather than taken from DjangoTemplateElementTypes.
    if (type == REGROUP_TAG) {
      return new Jinja2RegroupTag(node);
    }
    else if (type == BLOCKTRANS_TAG) {
      return new Jinja2BlockTransTag(node);
    }
    else if (type == DjangoTemplateElementTypes.URL_TAG) {
      return new Jinja2UrlTag(node);
    }
    else if (type == STATIC_PREFIX) {
      return new Jinja2StaticPrefixTag(node);
    }
    else if (type == STATIC_TAG) {
      return new Jinja2StaticTag(node);
    }
    else if (type == DjangoTemplateElementTypes.URL_VIEW_NO_QUOTES) {
      // Both url-view types share one class; the boolean records whether the view name was quoted.
      return new Jinja2UrlViewImpl(node, false);
    }
    else if (type == DjangoTemplateElementTypes.URL_VIEW_IN_QUOTES) {
      return new Jinja2UrlViewImpl(node, true);
    }
    else if (type == DjangoTemplateElementTypes.URL_TAG_ARGUMENT) {
      return new Jinja2UrlArgument(node);
    } else if (type == DjangoTemplateElementTypes.URL_TAG_ARGUMENT_NAME) {
      return new Jinja2UrlArgumentName(node);
    } else if (type == DjangoTemplateElementTypes.URL_TAG_ARGUMENT_VALUE) {
      return new Jinja2UrlArgumentValue(node);
    }
    else if (type == Jinja2TemplateElementTypes.STRING) {
      // Strings get the Django literal class here, so STRING nodes never reach the fallback.
      return new DjangoStringLiteralImpl(node);
    }

    // The fallback handles every type this chain does not name.
    return Jinja2ExpressionASTFactory.Companion.create(node);
  }
}
