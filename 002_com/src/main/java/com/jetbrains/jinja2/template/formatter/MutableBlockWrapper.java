/*
 * Lets the formatter change a block's sub-blocks, indent and wrap without editing that block. The
 * wrapper starts from the given sub-block list and the original's indent and wrap, and replaces
 * each of these through its setters. Text range, alignment, spacing, child attributes,
 * incompleteness, leaf state and language are forwarded to the original. adapt keeps the
 * BlockIndex parent links consistent when a wrapper is introduced.
 */
package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block that stands for another one with other sub-blocks, indent or wrap; everything else comes from the
 * original block.
 */
public class MutableBlockWrapper implements MutableBlock, BlockEx {
  private final Block myOriginal;
  private List<Block> mySubBlocks;
  private Indent myIndent;
  private Wrap myWrap;

  public MutableBlockWrapper(@NotNull Block original, @NotNull List<Block> subBlocks) {
    myOriginal = original;
    mySubBlocks = subBlocks;
    myIndent = original.getIndent();
    myWrap = original.getWrap();
  }

  /**
   * The block itself when it is mutable; otherwise a wrapper over it, which takes its place in the index (its
   * parent, and the parent of its sub-blocks).
   */
  @NotNull
  public static MutableBlock adapt(@NotNull Block block, @NotNull BlockIndex index) {
    if (block instanceof MutableBlock) return (MutableBlock)block;
    MutableBlockWrapper wrapper = new MutableBlockWrapper(block, block.getSubBlocks());
    // The parent links are recorded first, with the wrapper taking the original's parent and
    // becoming the parent of every sub-block; only then does the index swap the original for the
    // wrapper.
    index.updateParent(wrapper, index.getParent(block));
    index.updateParent(wrapper.getSubBlocks(), wrapper);
    index.replace(block, wrapper);
    return wrapper;
  }

  @NotNull
  public Block getOriginalBlock() {
    return myOriginal;
  }

  @Override
  public void setSubBlocks(List<Block> subBlocks) {
    mySubBlocks = subBlocks;
  }

  @Override
  public void setIndent(Indent indent) {
    myIndent = indent;
  }

  @Override
  public void setWrap(Wrap wrap) {
    myWrap = wrap;
  }

  @Override
  public void dropCaches() {
  }

  @Override
  public TextRange getTextRange() {
    // The range always comes from the original, so a wrapper covers exactly the same text.
    return myOriginal.getTextRange();
  }

  @Override
  public List<Block> getSubBlocks() {
    return mySubBlocks;
  }

  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @Override
  public Wrap getWrap() {
    return myWrap;
  }

  @Override
  public Alignment getAlignment() {
    return myOriginal.getAlignment();
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
    return myOriginal.getSpacing(child1, child2);
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int newChildIndex) {
    return myOriginal.getChildAttributes(newChildIndex);
  }

  @Override
  public boolean isIncomplete() {
    return myOriginal.isIncomplete();
  }

  @Override
  public boolean isLeaf() {
    return myOriginal.isLeaf();
  }

  @Nullable
  @Override
  public Language getLanguage() {
    // Null when the original does not implement BlockEx.
    return myOriginal instanceof BlockEx ? ((BlockEx)myOriginal).getLanguage() : null;
  }
}
