/*
 * Tree node type whose every instance is tied to the Jinja2 language; the debug name only labels
 * it.
 */
package com.jetbrains.jinja2;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class Jinja2ElementType extends IElementType {
  public Jinja2ElementType(@NotNull @NonNls final String debugName) {
    super(debugName, Jinja2Language.INSTANCE);
  }
}
