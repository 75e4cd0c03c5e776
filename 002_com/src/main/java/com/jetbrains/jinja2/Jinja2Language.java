/*
 * Defines the single Jinja2 template language, a Python template language named Jinja2 that links
 * back to the Jinja2 file type.
 */
package com.jetbrains.jinja2;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

import org.jetbrains.annotations.NotNull;

public final class Jinja2Language extends PythonTemplateLanguage {
  public static final Jinja2Language INSTANCE = new Jinja2Language();

  private Jinja2Language() {
    super("Jinja2");
  }

  @NotNull
  @Override
  public String getTemplateLanguageName() {
    return "Jinja2";
  }

  @Override
  public boolean isFileLeadsToLanguageSelection(@NotNull final String text) {
    // Text containing {% or {{ anywhere selects Jinja2; for example "Hello {{ name }}" returns
    // true and plain "Hello" returns false.
    return text.contains("{%") || text.contains("{{");
  }

  @Override
  public LanguageFileType getAssociatedFileType() {
    return Jinja2FileType.INSTANCE;
  }
}
