/*
 * Formatter block that groups a non-empty list of child blocks and reports no alignment or spacing
 * of its own, leaving both to the formatting engine. The non-empty rule is enforced both at
 * construction and whenever the children are replaced. The indent for a newly typed child comes
 * from DjangoTemplateFormatterUtil, based on its index among the current children. The block's
 * language is borrowed from the first child that can report one.
 */
package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.Language;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * General composite block which contains list of sub blocks.
 */
public class DjangoCompositeBlock extends MutableCompositeBlockBase
{
  public DjangoCompositeBlock(@NotNull final List<Block> subBlocks)
  {
    // By default there is no indent and a normal wrap whose second argument asks the first element
    // to be wrapped too.
    this(subBlocks, null, Wrap.createWrap(WrapType.NORMAL, true));
  }

  public DjangoCompositeBlock(@NotNull final List<Block> subBlocks, @Nullable final Indent indent, @Nullable final Wrap wrap)
  {
    super(subBlocks);
    // Java requires the super call first, so the empty check runs only after the base constructor
    // has received the list.
    checkNotEmpty(subBlocks);
    setIndent(indent);
    setWrap(wrap);
  }

  private static void checkNotEmpty(final List<Block> subBlocks)
  {
    // An empty list raises IllegalArgumentException, and a null list fails earlier with a
    // NullPointerException from size().
    if(subBlocks.size() < 1)
    {
      throw new IllegalArgumentException("subBlocks should not be empty");
    }
  }

  @Override
  public void setSubBlocks(final List<Block> subBlocks)
  {
    // The check runs before the base setter, so an empty replacement never reaches it and the
    // current children stay.
    checkNotEmpty(subBlocks);
    super.setSubBlocks(subBlocks);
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

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(final int newChildIndex)
  {
    // The indent depends on where the new child would be inserted among the existing children, for
    // example after the last one when newChildIndex equals their count.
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
    // Children that are not BlockEx are skipped, and null is returned when none is a BlockEx.
    for (Block b : getSubBlocks())
    {
      if(b instanceof BlockEx)
      {
        return ((BlockEx)b).getLanguage();
      }
    }
    return null;
  }
}
