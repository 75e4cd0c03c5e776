package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.Language;
import com.jetbrains.python.psi.PyFileElementType;

/**
 * The root node type of Cython files: a Python file node of the Cython dialect.
 */
public class CythonFileElementType extends PyFileElementType {
  /**
   * The language is passed through unchanged to the Python file node type.
   */
  public CythonFileElementType(Language language) {
    super(language);
  }
}
