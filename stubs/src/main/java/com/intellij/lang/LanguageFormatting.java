// Stand-in for the IDE host's LanguageFormatting: the formatting model builders registered per language.
package com.intellij.lang;

import com.intellij.formatting.FormattingModelBuilder;

public final class LanguageFormatting extends LanguageExtension<FormattingModelBuilder> {
  public static final LanguageFormatting INSTANCE = new LanguageFormatting();

  private LanguageFormatting() {
    super("com.intellij.lang.formatter");
  }
}
