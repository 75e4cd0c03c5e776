package com.jetbrains.localization;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * File type of gettext {@code .po} message catalogues; its icon also marks translated template tags.
 */
public class LocaleFileType extends LanguageFileType {
  /**
   * The single shared instance, since the constructor is private.
   */
  public static final LocaleFileType INSTANCE = new LocaleFileType();

  private LocaleFileType() {
    super(LocaleLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    // This name identifies the file type, so registrations that refer to it must use the same
    // string.
    return "Locale";
  }

  @Override
  public String getDescription() {
    return "Gettext message catalogue";
  }

  @Override
  public String getDefaultExtension() {
    // Given without the leading dot.
    return "po";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Text;
  }
}
