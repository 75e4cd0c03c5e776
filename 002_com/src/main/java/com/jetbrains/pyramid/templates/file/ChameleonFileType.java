/*
 * Describes the Chameleon template file type as one shared instance tied to ChameleonLanguage. It
 * is named "Chameleon", takes the "pt" extension by default and shows a Chameleon icon.
 */
package com.jetbrains.pyramid.templates.file;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.pyramid.templates.ChameleonLanguage;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChameleonFileType extends LanguageFileType {
  /**
   * The single instance, which the file type factory registers with the platform.
   */
  public static final ChameleonFileType INSTANCE = new ChameleonFileType();

  @NonNls
  public static final String DEFAULT_EXTENSION = "pt";
  @NonNls
  private static final String NAME = "Chameleon";
  @NonNls
  private static final String DESCRIPTION = "Chameleon template";

  /**
   * Private, so INSTANCE stays the only object of this type.
   */
  private ChameleonFileType() {
    super(ChameleonLanguage.INSTANCE);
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
    return PythonUltimateIcons.Chameleon.Chameleon;
  }
}
