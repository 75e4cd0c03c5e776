package com.jetbrains.jinja2.template.psi;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Type of the text between template constructs: the data language's text, kept as outer-language leaves.
 */
public class DjangoOuterElementType extends DjangoElementType {
  public DjangoOuterElementType(@NotNull @NonNls String debugName) {
    // Differs from its parent only by class, so outer text can be told apart with instanceof.
    super(debugName);
  }
}
