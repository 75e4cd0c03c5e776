// Stand-in for the IDE host's Block: a formatting block: its text range, indent and sub-blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface Block {
  TextRange getTextRange();

  List<Block> getSubBlocks();

  Indent getIndent();
}
