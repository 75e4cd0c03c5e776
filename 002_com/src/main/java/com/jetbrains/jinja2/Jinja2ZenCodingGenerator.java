/*
 * Enables Emmet-style abbreviation expansion in Jinja2 files by reusing the XML generator, limited
 * to the Jinja2 language and offering no settings page.
 */
package com.jetbrains.jinja2;

import com.intellij.codeInsight.template.emmet.generators.XmlZenCodingGeneratorImpl;
import com.intellij.lang.Language;
import com.intellij.openapi.options.Configurable;

import org.jetbrains.annotations.Nullable;

public class Jinja2ZenCodingGenerator extends XmlZenCodingGeneratorImpl {
  @Override
  protected boolean isMyLanguage(final Language language) {
    return language.is(Jinja2Language.INSTANCE);
  }

  @Override
  public @Nullable Configurable createConfigurable() {
    return null;
  }
}
