/*
 * Enables Emmet abbreviation expansion in Jinja2 files by reusing the XML generator and claiming
 * the Jinja2 language only.
 */
package com.jetbrains.jinja2;

import com.intellij.codeInsight.template.emmet.generators.XmlZenCodingGeneratorImpl;
import com.intellij.lang.Language;
import com.intellij.openapi.options.Configurable;

import org.jetbrains.annotations.Nullable;

public class Jinja2ZenCodingGenerator extends XmlZenCodingGeneratorImpl {
  @Override
  protected boolean isMyLanguage(Language language) {
    return language.is(Jinja2Language.INSTANCE);
  }

  @Nullable
  @Override
  public Configurable createConfigurable() {
    // The override only restates the result as nullable; the settings page is the inherited one.
    return super.createConfigurable();
  }
}
