// Stand-in for the host Python plug-in's PythonFileType: .py files.
package com.jetbrains.python;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * No icon here; the real type has Python's icon.
 */
public class PythonFileType extends LanguageFileType {
  public static final PythonFileType INSTANCE = new PythonFileType();

  protected PythonFileType() {
    super(PythonLanguage.getInstance());
  }

  @Override public String getName() { return "Python"; }

  @Override public String getDescription() { return "Python"; }

  @Override public String getDefaultExtension() { return "py"; }

  @Override public Icon getIcon() { return null; }
}
