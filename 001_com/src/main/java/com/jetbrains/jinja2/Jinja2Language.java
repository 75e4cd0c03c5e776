/*
 * Defines the Jinja2 template language as a single shared instance under the name "Jinja2", linked
 * back to Jinja2FileType.
 */
package com.jetbrains.jinja2;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

import org.jetbrains.annotations.NotNull;

/**
 * Jinja2 language
 */
public final class Jinja2Language extends PythonTemplateLanguage {
  public static final Jinja2Language INSTANCE = new Jinja2Language();

  private Jinja2Language() {
    super("Jinja2");
  }

  @Override
  public LanguageFileType getAssociatedFileType() {
    return Jinja2FileType.INSTANCE;
  }

  @Override
  public @NotNull String getTemplateLanguageName() {
    return "Jinja2";
  }

  @Override
  public boolean isFileLeadsToLanguageSelection(final @NotNull String text) {
    // Text counts as Jinja2 if it contains {% or {{ anywhere; for example "Hi {{ name }}"
    // qualifies, while plain "Hi" does not.
    return text.contains("{%") || text.contains("{{");
  }
}
