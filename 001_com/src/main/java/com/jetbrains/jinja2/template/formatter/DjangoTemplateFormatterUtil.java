package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Indents, alignments and block kinds shared by the Django template formatting blocks.
 */
public final class DjangoTemplateFormatterUtil {
  private DjangoTemplateFormatterUtil() {
  }

  /**
   * A child inserted at the given index takes the indent of the block before it; the first child, or one after a
   * block with no indent, gets none.
   */
  @NotNull
  public static Indent getChildIndent(int newChildIndex, @NotNull List<Block> subBlocks) {
    // Index 0 and indexes past the end get no indent. With 3 blocks, index 3 takes the third
    // block's indent and index 4 gets none.
    if (newChildIndex > 0 && newChildIndex <= subBlocks.size()) {
      Indent indent = subBlocks.get(newChildIndex - 1).getIndent();
      if (indent != null) return indent;
    }
    return Indent.getNoneIndent();
  }

  /**
   * The alignment of the block's first child, or null when it has no children.
   */
  @Nullable
  public static Alignment getFirstChildAlignment(@NotNull Block block) {
    List<Block> subBlocks = block.getSubBlocks();
    // Null as well when the first child has no alignment; later children are never looked at.
    return subBlocks.isEmpty() ? null : subBlocks.get(0).getAlignment();
  }

  /**
   * A node with child nodes (a tag, an expression) gets blocks of its own; a leaf token is formatted as one piece.
   */
  public static boolean isComplexElement(@NotNull ASTNode node) {
    // A composite node with no children counts as a leaf here.
    return node.getFirstChildNode() != null;
  }
}
