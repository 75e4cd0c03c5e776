/*
 * Declares the Mako file type bound to MakoLanguage, with its name, description, default extension
 * and icon.
 */
package com.jetbrains.mako;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoFileType extends LanguageFileType {

  /**
   * The private constructor keeps this the only instance, and both MakoLanguage and
   * MakoFileTypeFactory hand out this object.
   */
  public static final MakoFileType INSTANCE = new MakoFileType();

  @NonNls
  public static final String DEFAULT_EXTENSION = "mako";
  @NonNls
  private static final String NAME = "Mako";
  @NonNls
  private static final String DESCRIPTION = "Mako template";

  private MakoFileType() {
    super(MakoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return NAME;
  }

  @NotNull
  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return PythonUltimateIcons.Mako.Mako;
  }
}
