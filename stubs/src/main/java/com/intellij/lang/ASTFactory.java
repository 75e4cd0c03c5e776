// Stand-in for the IDE host's ASTFactory: makes the leaf nodes of a language (lang.ast.factory); null leaves the
// default leaf.
package com.intellij.lang;

import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;

public class ASTFactory {
  public LeafElement createLeaf(IElementType type, CharSequence text) {
    return null;
  }

  /** The composite node of that type; null leaves the default composite. */
  public com.intellij.psi.impl.source.tree.CompositeElement createComposite(IElementType type) {
    return null;
  }
}
