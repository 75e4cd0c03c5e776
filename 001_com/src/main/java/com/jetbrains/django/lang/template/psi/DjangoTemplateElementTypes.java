/*
 * Declares the Django-only element types for url tags: the tag itself, its arguments with their
 * name and value parts, and the view name, either bare or quoted.
 */
package com.jetbrains.django.lang.template.psi;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.jinja2.template.psi.DjangoElementType;

/**
 * Django-specific element types
 */
public interface DjangoTemplateElementTypes {
  IElementType URL_TAG = new DjangoElementType("URL_TAG");
  IElementType URL_TAG_ARGUMENT = new DjangoElementType("URL_TAG_ARGUMENT");
  IElementType URL_TAG_ARGUMENT_NAME = new DjangoElementType("URL_TAG_ARGUMENT_NAME");
  IElementType URL_TAG_ARGUMENT_VALUE = new DjangoElementType("URL_TAG_ARGUMENT_VALUE");
  /**
   * Both view types map to the same PSI class, which differs only in its quoted flag.
   */
  IElementType URL_VIEW_NO_QUOTES = new DjangoElementType("URL_VIEW_NO_QUOTES");
  IElementType URL_VIEW_IN_QUOTES = new DjangoElementType("URL_VIEW_IN_QUOTES");
}
