// Stand-in for the host Python plug-in's PyFileElementType: the root node type of Python files and dialects.
package com.jetbrains.python.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IStubFileElementType;

public class PyFileElementType extends IStubFileElementType {
  public PyFileElementType(Language language) {
    super(language);
  }
}
