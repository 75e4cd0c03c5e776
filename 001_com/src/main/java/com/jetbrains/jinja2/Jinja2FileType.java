/*
 * Defines the Jinja2 template file type as one shared instance tied to Jinja2Language, named
 * "Jinja2", with default extension jinja2, a localized description from Jinja2Bundle and the icon
 * from Jinja2Icons.
 */
package com.jetbrains.jinja2;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.TemplateLanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class Jinja2FileType extends LanguageFileType implements TemplateLanguageFileType {
  /**
   * Singleton; the private constructor prevents other instances.
   */
  public static final Jinja2FileType INSTANCE = new Jinja2FileType();

  private Jinja2FileType() {
    super(Jinja2Language.INSTANCE);
  }

  @Override
  public @NotNull @NonNls String getName() {
    return "Jinja2";
  }

  @Override
  public @NotNull String getDescription() {
    return Jinja2Bundle.message("filetype.jinja2.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "jinja2";
  }

  @Override
  public Icon getIcon() {
    return Jinja2Icons.Jinja2;
  }
}
