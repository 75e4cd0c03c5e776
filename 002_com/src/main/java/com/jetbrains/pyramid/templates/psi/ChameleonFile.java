package com.jetbrains.pyramid.templates.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.file.ChameleonFileType;
import com.jetbrains.python.psi.impl.PyFileImpl;

/**
 * A Chameleon template as a Python file: its expressions and code blocks are Python PSI.
 */
public class ChameleonFile extends PyFileImpl {
  /**
   * Extends PyFileImpl but passes ChameleonLanguage, so the file is Python PSI while its language
   * stays Chameleon.
   */
  public ChameleonFile(FileViewProvider viewProvider) {
    super(viewProvider, ChameleonLanguage.INSTANCE);
  }

  @Override
  public FileType getFileType() {
    return ChameleonFileType.INSTANCE;
  }

  @Override
  public String toString() {
    return "Chameleon file";
  }
}
