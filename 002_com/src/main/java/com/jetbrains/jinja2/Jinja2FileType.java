/*
 * Describes the single Jinja2 file type, giving its name, description, default extension and icon,
 * all bound to the Jinja2 language.
 */
package com.jetbrains.jinja2;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class Jinja2FileType extends LanguageFileType {
  /**
   * Shared instance that the file type factory registers and the language returns as its
   * associated file type.
   */
  public static Jinja2FileType INSTANCE = new Jinja2FileType();

  private Jinja2FileType() {
    super(Jinja2Language.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "Jinja2";
  }

  @NotNull
  public String getDescription() {
    return "Jinja 2 template";
  }

  @NotNull
  public String getDefaultExtension() {
    return "jinja2";
  }

  public Icon getIcon() {
    return PythonUltimateIcons.Jinja2.Jinja2;
  }
}
