// Stand-in for the IDE host's LanguageSurrounders: the surround descriptors registered per language.
package com.intellij.lang;

import com.intellij.lang.surroundWith.SurroundDescriptor;

public final class LanguageSurrounders extends LanguageExtension<SurroundDescriptor> {
  public static final LanguageSurrounders INSTANCE = new LanguageSurrounders();

  private LanguageSurrounders() {
    super("com.intellij.lang.surroundDescriptor");
  }
}
