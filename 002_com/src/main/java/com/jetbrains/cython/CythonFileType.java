package com.jetbrains.cython;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * The file type of Cython sources: implementation (.pyx), definition (.pxd) and include (.pxi) files, all in the
 * single Cython dialect it creates.
 */
public class CythonFileType extends LanguageFileType {
  /**
   * The only instance; the constructor is private.
   */
  public static final CythonFileType INSTANCE = new CythonFileType();

  private CythonFileType() {
    // The dialect is created once, with the single instance.
    super(new CythonLanguageDialect());
  }

  @Override
  public String getName() {
    return "Cython";
  }

  @Override
  public String getDescription() {
    return "Cython source, definition and include files";
  }

  @Override
  public String getDefaultExtension() {
    // Implementation files are the default for new files.
    return CythonNames.REGULAR_EXT;
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
