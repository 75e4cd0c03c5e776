/*
 * Formatter block that groups child blocks and lets its children, indent and wrap be replaced
 * after construction. Its text range runs from the first child's start offset to the last child's
 * end offset. That range is cached until dropCaches is called, and setSubBlocks does not clear the
 * cache.
 */
package com.jetbrains.jinja2.template.formatter;

import com.google.common.collect.ImmutableList;
import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class MutableCompositeBlockBase implements MutableBlock, BlockEx {
    /**
     * Holds the immutable copy made in the constructor until setSubBlocks swaps in another list.
     */
    protected List<Block> mySubBlocks;
    private TextRange myTextRange;
    /**
     * Stays null until setIndent is called.
     */
    private Indent myIndent;
    private Wrap myWrap;

    public MutableCompositeBlockBase(@NotNull List<? extends Block> subBlocks) {
        // Each block starts with its own NORMAL wrap that does not wrap the first element; setWrap
        // can replace it.
        this.myWrap = Wrap.createWrap(WrapType.NORMAL, false);
        // Guava's copyOf takes a snapshot that rejects null elements and cannot be modified, so
        // later changes must go through setSubBlocks.
        this.mySubBlocks = ImmutableList.copyOf(subBlocks);
    }

    @NotNull
    public TextRange getTextRange() {
        // Lazily computed from the first and last sub-block; reset by dropCaches()
        if (this.myTextRange == null) {
            // Needs at least one child, because an empty list makes get(0) throw; for example,
            // children at [5,10) and [12,20) give [5,20).
            this.myTextRange = new TextRange(this.mySubBlocks.get(0).getTextRange().getStartOffset(), this.mySubBlocks.get(this.mySubBlocks.size() - 1).getTextRange().getEndOffset());
        }

        return this.myTextRange;
    }

    @NotNull
    public List<Block> getSubBlocks() {
        return this.mySubBlocks;
    }

    public void setSubBlocks(List<Block> subBlocks) {
        this.mySubBlocks = subBlocks;
    }

    public void dropCaches() {
        this.myTextRange = null;
    }

    public Wrap getWrap() {
        return this.myWrap;
    }

    public Indent getIndent() {
        return this.myIndent;
    }

    public void setIndent(Indent indent) {
        this.myIndent = indent;
    }

    public void setWrap(Wrap wrap) {
        this.myWrap = wrap;
    }
}
