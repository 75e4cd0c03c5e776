/*
 * Formatter block for a tag construct that keeps its opening and closing tag blocks beside the
 * list of children. Unlike DjangoCompositeBlock, it neither checks the list for emptiness nor sets
 * an indent or wrap. Its alignment, spacing, child attributes and language follow the same rules
 * as DjangoCompositeBlock.
 */
package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.Language;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTagBlock extends MutableCompositeBlockBase
{
  /**
   * Both tag blocks are stored as given, and the constructor does not check that they are among
   * the children.
   */
  private final Block myOpenTag;
  private final Block myCloseTag;

  public DjangoTagBlock(final List<Block> subBlocks, final Block openTag, final Block closeTag)
  {
    super(subBlocks);
    myOpenTag = openTag;
    myCloseTag = closeTag;
  }

  public Block getOpenTag()
  {
    return myOpenTag;
  }

  public Block getCloseTag()
  {
    return myCloseTag;
  }

  @Override
  public Alignment getAlignment()
  {
    return null;
  }

  @Override
  public Spacing getSpacing(final Block child1, @NotNull final Block child2)
  {
    return null;
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(final int newChildIndex)
  {
    // Same rule as DjangoCompositeBlock: the indent is derived from the insertion index and the
    // current children.
    final Indent indent = DjangoTemplateFormatterUtil.getChildIndent(newChildIndex, getSubBlocks());
    return new ChildAttributes(indent, DjangoTemplateFormatterUtil.getFirstChildAlignment(this));
  }

  @Override
  public boolean isIncomplete()
  {
    return false;
  }

  @Override
  public boolean isLeaf()
  {
    return false;
  }

  @Override
  @Nullable
  public Language getLanguage()
  {
    // The first child that is a BlockEx decides the language, and null is returned if no child is
    // one.
    for (Block b : getSubBlocks())
      if (b instanceof BlockEx)
        return ((BlockEx) b).getLanguage();
    return null;
  }
}
