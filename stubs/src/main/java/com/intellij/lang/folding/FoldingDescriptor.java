// Stand-in for the IDE host's FoldingDescriptor: one folding region and the node it folds.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

public class FoldingDescriptor {
  public static final FoldingDescriptor[] EMPTY_ARRAY = new FoldingDescriptor[0];

  private final ASTNode myElement;
  private final TextRange myRange;

  public FoldingDescriptor(ASTNode node, TextRange range) {
    myElement = node;
    myRange = range;
  }

  public ASTNode getElement() {
    return myElement;
  }

  public TextRange getRange() {
    return myRange;
  }
}
