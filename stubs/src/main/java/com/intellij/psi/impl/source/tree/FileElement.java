// Stand-in for the IDE host's FileElement: the root of a file's AST; its PSI is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

public class FileElement extends CompositeElement {
  /**
   * The text is dropped here, unlike in the IDE, which keeps it.
   */
  public FileElement(IElementType type, CharSequence text) {
    super(type);
  }
}
