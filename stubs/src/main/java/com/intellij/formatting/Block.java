// Stand-in for the IDE host's Block: a formatting block: its text range, indent and sub-blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface Block {
  TextRange getTextRange();

  List<Block> getSubBlocks();

  Indent getIndent();

  default Wrap getWrap() { return null; }

  default Alignment getAlignment() { return null; }

  default Spacing getSpacing(Block child1, Block child2) { return null; }

  default ChildAttributes getChildAttributes(int newChildIndex) { return new ChildAttributes(Indent.getNoneIndent(), null); }

  default boolean isIncomplete() { return false; }

  default boolean isLeaf() { return getSubBlocks().isEmpty(); }
}
