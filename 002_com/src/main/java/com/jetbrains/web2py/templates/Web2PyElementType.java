/*
 * An element type that is always bound to the single Web2Py language instance, so each type made
 * from it reports that language.
 */
package com.jetbrains.web2py.templates;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class Web2PyElementType extends IElementType {
  public Web2PyElementType(@NotNull @NonNls final String name) {
    super(name, Web2PyLanguage.INSTANCE);
  }
}
