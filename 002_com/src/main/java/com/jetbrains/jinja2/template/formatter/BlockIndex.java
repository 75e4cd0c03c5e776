/*
 * Records facts about a formatting block tree, which doBuild walks once, so lookups are only
 * meaningful after it has run. During the walk, processBlock maps text ranges to blocks for Django
 * tag, outer-language, HTML tag and synthetic blocks, and stores the parent of each block that has
 * one. A replacement map lets other code substitute blocks. The lookups getBlock, getParent and
 * equalBlocks pass their results through get, so a replaced block resolves to its replacement.
 */
package com.jetbrains.jinja2.template.formatter;

import com.google.common.collect.Sets;
import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.formatter.xml.SyntheticBlock;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Index over a formatting block tree: maps text ranges to blocks, blocks to their parents,
 * and blocks to their replacements.
 */
public class BlockIndex extends BlockTreeProcessor {
  // text range -> block
  private final Map<TextRange, Block> myRangeToBlockMap = ContainerUtil.newTroveMap();
  // block -> parent block
  private final Map<Block, Block> myBlockToParentMap = ContainerUtil.newTroveMap();
  // block -> block that replaces it
  private final Map<Block, Block> myReplacementMap = ContainerUtil.newTroveMap();

  public void doBuild(Block blockTree) {
    processSubtree(blockTree);
  }

  @Nullable
  public Block getBlockForPsi(PsiElement psiElement) {
    // The lookup is by exact text range, so an element only finds a block whose recorded range
    // equals its own.
    return getBlock(psiElement.getTextRange());
  }

  @SuppressWarnings("unused")
  @Nullable
  public Block getParent(PsiElement psiElement) {
    Block block = getBlockForPsi(psiElement);
    if (block == null) return null;

    return getParent(block);
  }

  @SuppressWarnings("WeakerAccess")
  @Nullable
  public Block getParent(@NotNull Block block) {
    // Both the query and the stored parent are resolved through replacements; e.g. after
    // replace(B, R), getParent(B) returns R's recorded parent, or null if R was never given one.
    return get(myBlockToParentMap.get(get(block)));
  }

  @Nullable
  public Block getBlock(TextRange textRange) {
    return get(myRangeToBlockMap.get(textRange));
  }

  @Override
  protected void processBlock(Block block, Block parent) {
    // maintain the [range; block] map
    if (block instanceof ASTBlock) {
      PsiElement element = ((ASTBlock)block).getNode().getPsi();

      if (element instanceof DjangoTagElementImpl
          || element instanceof OuterLanguageElement
          || element instanceof HtmlTag) {
        // A later block with the same range overwrites an earlier one, so the last block processed
        // for a range is the one kept.
        updateRangeToBlockMapping(element.getTextRange(), block);
      }
    }
    else if (block instanceof SyntheticBlock) {
      // Synthetic blocks are mapped by their own text range rather than by a PSI element's range.
      updateRangeToBlockMapping(block.getTextRange(), block);
    }

    // maintain the [block; parent] map
    if (parent != null) {
      updateParent(block, parent);
    }
  }

  protected void updateRangeToBlockMapping(@NotNull TextRange textRange, @NotNull Block block) {
    myRangeToBlockMap.put(textRange, block);
  }

  public void updateParent(List<Block> blocks, Block parentBlock) {
    for (Block b : blocks) {
      updateParent(b, parentBlock);
    }
  }

  public void updateParent(Block b, Block parentBlock) {
    myBlockToParentMap.put(b, parentBlock);
  }

  public void replace(@NotNull Block b, @NotNull Block replacement) {
    myReplacementMap.put(b, replacement);
  }

  @SuppressWarnings("WeakerAccess")
  @Nullable
  public Block get(@Nullable Block b) {
    if (b == null) return null;
    // Replacement is resolved one level only: if A maps to B and B maps to C, get(A) yields B.
    Block r = myReplacementMap.get(b);
    return r == null ? b : r;
  }

  @NotNull
  @SuppressWarnings("WeakerAccess")
  public Set<Block> get(@NotNull Set<Block> set) {
    // Blocks that resolve to the same replacement merge, so the result can be smaller than the
    // input set.
    Set<Block> res = Sets.newHashSet();

    for (Block b : set) {
      Block r = get(b);
      if (r != null) {
        res.add(r);
      }
    }
    return res;
  }

  public boolean equalBlocks(Block b1, Block b2) {
    // Two nulls count as unequal; otherwise blocks are equal when they resolve to the same block
    // after replacement, compared by identity.
    if (b1 == null && b2 == null) return false;
    return get(b1) == get(b2);
  }
}
