package com.jetbrains.jinja2.template.psi;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Token and node type of the Django template language.
 */
public class DjangoElementType extends IElementType {
  public DjangoElementType(@NotNull @NonNls String debugName) {
    // Every type made here belongs to the Django template language, whichever template dialect
    // parses it.
    super(debugName, DjangoTemplateLanguage.INSTANCE);
  }
}
