/*
 * Describes the web2py template file type, binding Web2PyLanguage to the name, description,
 * default extension and icon under which the platform shows and recognises these files.
 */
package com.jetbrains.web2py.templates.file;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.web2py.templates.Web2PyLanguage;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyFileType extends LanguageFileType {

  /**
   * Shared single instance; the private constructor keeps other code from creating more, so the
   * factory registers exactly this object.
   */
  public static final Web2PyFileType INSTANCE = new Web2PyFileType();

  @NonNls public static final String DEFAULT_EXTENSION = "web2py";
  @NonNls private static final String NAME = "Web2Py";
  @NonNls private static final String DESCRIPTION = "Web2Py template";

  private Web2PyFileType() {
    super(Web2PyLanguage.INSTANCE);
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
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  public Icon getIcon() {
    return PythonUltimateIcons.Web2py.Web2py;
  }
}
