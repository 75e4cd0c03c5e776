package com.jetbrains.localization;

import com.intellij.lang.Language;

/**
 * The gettext message catalogue language of {@code .po} files.
 */
public class LocaleLanguage extends Language {
  public static final LocaleLanguage INSTANCE = new LocaleLanguage();

  private LocaleLanguage() {
    // Language IDs must be unique, so only this one instance is made.
    super("Locale");
  }
}
