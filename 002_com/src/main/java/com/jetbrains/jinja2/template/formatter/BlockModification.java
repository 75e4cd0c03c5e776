/*
 * Applies one structural edit to a formatting block tree: adding, deleting or replacing children,
 * or grouping the children between two marker blocks. The edits rely on a BlockIndex that tracks
 * parent links and block identity. Each subclass only computes the new child list of its parent in
 * applyToChildren. apply then records the new parent links and stores the list in a mutable
 * parent, or wraps an immutable parent and replaces it in the grandparent, repeating upward until
 * the root. A parent left with no children is deleted from its grandparent in turn.
 */
package com.jetbrains.jinja2.template.formatter;

import com.google.common.collect.ImmutableList;
import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.google.common.collect.ImmutableList.copyOf;
import static com.google.common.collect.Lists.newArrayList;
import static com.intellij.psi.formatter.xml.AbstractXmlBlock.getWrapType;
import static com.jetbrains.jinja2.template.formatter.DjangoTemplateFormattingModelBuilder.isInAttribute;
import static java.util.Arrays.asList;

public abstract class BlockModification {
  private enum Type {
    ADD,
    DELETE,
    REPLACE,
    /**
     * Both the indent-inner and the unite-tag modifications use this type, so the type alone does
     * not tell them apart.
     */
    INDENT_INNER
  }

  private final Type myType;
  protected final Block myParentBlock; // parent block, which contains subblock

  public BlockModification(Type type, @NotNull Block parentBlock) {
    myType = type;
    myParentBlock = parentBlock;
  }

  public Type getType() {
    return myType;
  }

  /**
   * Builds the parent's new child list from a snapshot of its current children; apply stores it
   * afterwards. Implementations may create wrappers through the index and update its parent and
   * replacement records.
   */
  public abstract List<Block> applyToChildren(ImmutableList<Block> subBlocks, BlockIndex index);

  /**
   * @return top block, which was affected by given modification
   */
  public Block apply(BlockIndex index) {
    // The snapshot keeps subclasses from mutating the parent's live child list while they iterate
    // it.
    List<Block> subBlocks = applyToChildren(copyOf(myParentBlock.getSubBlocks()), index);
    // Links are recorded before the list is stored, so later lookups from these children already
    // see this parent.
    index.updateParent(subBlocks, myParentBlock);

    // A null grandparent means the modified block is the root of the tree.
    Block grandParent = index.getParent(myParentBlock);
    // The delete runs apply on the grandparent, so the deletion cascades upward if the grandparent
    // is emptied too.
    if (subBlocks.isEmpty() && grandParent != null) {
      // A root that ends up empty has no grandparent, so it stays in place and is handled below.
      return deleteBlocksFrom(asList(myParentBlock), grandParent).apply(index);
    }

    // A mutable parent is changed in place, so its ancestors only need their caches dropped, not
    // their child lists rebuilt.
    if (myParentBlock instanceof MutableBlock) {
      ((MutableBlock) myParentBlock).setSubBlocks(subBlocks);
      if (grandParent != null) {
        return goUp(grandParent, index);
      }
      else {
        return myParentBlock;
      }
    }
    else {
      // An immutable parent is copied into a wrapper that holds the new children. The children and
      // the wrapper get fresh parent links, and the wrapper takes the old block's place in the
      // grandparent.
      MutableBlock newBlock = new MutableBlockWrapper(myParentBlock, subBlocks);
      index.updateParent(subBlocks, newBlock);
      index.updateParent(newBlock, grandParent);
      if (grandParent != null) {
        return replace(
          myParentBlock, newBlock, grandParent)
          .apply(index);
      }
      else {
        // With no grandparent, the index alone records the new root in place of the old one.
        index.replace(myParentBlock, newBlock);
        return newBlock;
      }
    }
  }

  /**
   * Walks parent links up to the root and returns it. On the way it drops the caches of each
   * mutable block, because a descendant's child list changed. The recursion depth equals the depth
   * of the block.
   */
  private static Block goUp(Block block, BlockIndex index) {
    if (block instanceof MutableBlock) {
      ((MutableBlock) block).dropCaches();
    }
    Block parent = index.getParent(block);
    if (parent != null) {
      return goUp(parent, index);
    }
    else {
      return block;
    }
  }

  @NotNull
  public static BlockModification deleteBlocksFrom(@NotNull final List<Block> blocksToDel,
                                                   @NotNull final Block fromWhere) {
    return new DeleteModification(blocksToDel, fromWhere);
  }

  @NotNull
  public static BlockModification addBlocksAfter(@NotNull final List<Block> blocksToAdd,
                                                 @NotNull Block parentBlock,
                                                 @Nullable final Block after) {
    // With a null after hook the blocks are appended at the end of the parent's children.
    return new AddModification(blocksToAdd, parentBlock, after);

  }

  @NotNull
  public static BlockModification replace(@NotNull final Block blockToReplace,
                                          @NotNull final Block replacement,
                                          @NotNull final Block parentBlock) {
    return new ReplaceModification(blockToReplace, replacement, parentBlock);
  }

  /**
   * Groups the children from after through before into one indenting block: blocks in between get
   * normal indent, while the middle blocks and both bounds get none.
   */
  @NotNull
  public static BlockModification indentInnerBlocksBetween(@Nullable final XmlFormattingPolicy formattingPolicy,
                                                           @NotNull final Block after,
                                                           @NotNull final Block before,
                                                           @NotNull final Set<Block> middle,
                                                           @NotNull Block parentBlock) {
    return new IndentInnerModification(formattingPolicy, after, before, parentBlock, middle);
  }

  /**
   * Collects the children strictly between after and before into one tag block that takes their
   * place together with both bounds.
   */
  @NotNull
  public static BlockModification uniteTagBlock(@NotNull final Block after,
                                                @NotNull final Block before,
                                                @NotNull Block parentBlock) {
    return new UniteTagBlockModification(after, before, parentBlock);
  }

  private static class IndentInnerModification extends BlockModification {
    @Nullable
    private final XmlFormattingPolicy myFormattingPolicy;
    private final Block myAfter;
    private final Block myBefore;
    private final Set<Block> myMiddle;

    public IndentInnerModification(@Nullable final XmlFormattingPolicy formattingPolicy,
                                   @NotNull final Block after,
                                   @NotNull final Block before,
                                   @NotNull Block parentBlock,
                                   @NotNull final Set<Block> middle) {
      super(Type.INDENT_INNER, parentBlock);
      myFormattingPolicy = formattingPolicy;
      myAfter = after;
      myBefore = before;
      myMiddle = middle;
    }

    @Override
    public List<Block> applyToChildren(ImmutableList<Block> subBlocks, BlockIndex index) {
      List<Block> result = newArrayList();
      List<Block> inner = newArrayList();
      List<Block> indentList = newArrayList();
      // This stays null if before appears without a preceding after.
      Indent indent = null;
      boolean addToInner = false;
      for (Block b : subBlocks) {
        // Before is checked first, so the pending inner blocks are flushed before the indenting
        // block is closed.
        if (index.equalBlocks(b, myBefore)) {
          addToInner = false;
          processInner(index, indentList, inner);

          // do not indent before block
          indentList.add(withIndent(Indent.getNoneIndent(), b, index));

          Block indentingBlock = new DjangoIndentingBlock(indentList, indent);
          index.updateParent(indentList, indentingBlock);
          result.add(indentingBlock);
        }

        if (isMiddle(index, b)) {
          processInner(index, indentList, inner);
          // processInner reads inner but does not empty it, so this clear keeps the blocks before
          // the middle one from being added again at the next flush.
          inner.clear();
          // do not indent middle-blocks (do not add to inner)
          indentList.add(withIndent(Indent.getNoneIndent(), b, index));
        }
        else if (addToInner) {
          inner.add(b);
        }
        else if (!index.equalBlocks(b, myAfter) && !index.equalBlocks(b, myBefore)) {
          result.add(b);
        }

        // This check is placed last, so the after block itself is never collected into inner.
        if (index.equalBlocks(b, myAfter)) {
          indent = b.getIndent();
          addToInner = true;

          // do not indent after block, but wrap if the line length exceeds the right margin
          indentList.add(withWrapIfNull(withIndent(Indent.getNoneIndent(), b, index), Wrap.createWrap(WrapType.NORMAL, true), index));
        }
      }
      return result;
    }

    private boolean isMiddle(BlockIndex index, Block b) {
      for (Block middleBlock : myMiddle) {
        if (index.equalBlocks(b, middleBlock)) return true;
      }
      return false;
    }

    /**
     * Inner blocks always get normal indent. Wraps are added only with a policy: text blocks use
     * the policy's text wrap type and attribute blocks a NONE wrap, and existing wraps are kept in
     * both cases.
     */
    private void processInner(final BlockIndex index, final List<Block> result, List<Block> inner) {
      if (!inner.isEmpty()) {
        inner = withIndent(Indent.getNormalIndent(), inner, index);
        if (myFormattingPolicy != null) {
          Wrap textWrap = Wrap.createWrap(getWrapType(myFormattingPolicy.getTextWrap(null)), true);
          Wrap attributesWrap = Wrap.createWrap(WrapType.NONE, true);
          inner = withWrapIfNull(inner, textWrap, attributesWrap, index);
        }
        result.addAll(inner); // indent inner block
      }
    }

    private static List<Block> withWrapIfNull(List<Block> blocks, final Wrap textWrap, final Wrap attributeWrap, final BlockIndex index) {
      final List<Block> res = newArrayList();
      for (Block b : blocks) {
        Block newBlock;
        if (isAttributeBlock(b)) {
          newBlock = withWrapIfNull(b, attributeWrap, index);
        }
        else {
          newBlock = withWrapIfNull(b, textWrap, index);
        }
        res.add(newBlock);
      }
      return res;
    }

    /**
     * Looks through a wrapper to the original block and asks whether its PSI element lies inside
     * an attribute. Blocks with no AST node count as text.
     */
    private static boolean isAttributeBlock(final Block b) {
      Block origBlock = b;
      if (b instanceof MutableBlock) {
        origBlock = ((MutableBlockWrapper)b).getOriginalBlock();
      }
      if (origBlock instanceof ASTBlock) {
        final ASTNode node = ((ASTBlock)origBlock).getNode();
        if (node != null) {
          return isInAttribute(node.getPsi());
        }
      }
      return false;
    }

    /**
     * Only fills in a missing wrap; a block that already has one is returned as it is.
     */
    private static Block withWrapIfNull(final Block block, Wrap wrap, BlockIndex index) {
      if (block.getWrap() == null) {
        MutableBlock mb = MutableBlockWrapper.adapt(block, index);
        mb.setWrap(wrap);
        return mb;
      }
      else {
        return block;
      }
    }

    @NotNull
    private static List<Block> withIndent(@NotNull Indent indent, @NotNull List<Block> blocks, @NotNull BlockIndex index) {
      List<Block> res = newArrayList();
      for (Block b : blocks) {
        res.add(withIndent(indent, b, index));
      }
      return res;
    }

    @NotNull
    private static Block withIndent(@NotNull Indent indent, @NotNull Block block, @NotNull BlockIndex index) {
      // A block whose indent already matches is returned unchanged, so no wrapper is created for
      // it.
      if (!indent.equals(block.getIndent())) {
        MutableBlock mb = MutableBlockWrapper.adapt(block, index);
        mb.setIndent(indent);
        return mb;
      }
      else {
        return block;
      }
    }
  }

  private static class AddModification extends BlockModification {
    @NotNull
    private final List<Block> myBlocksToAdd;
    @Nullable
    private final Block myAfter;

    public AddModification(@NotNull final List<Block> blockToAdd,
                           @NotNull final Block parentBlock,
                           @Nullable final Block after) {
      super(Type.ADD, parentBlock);
      myBlocksToAdd = blockToAdd;
      myAfter = after;
    }

    @Override
    public List<Block> applyToChildren(ImmutableList<Block> subBlocks, BlockIndex index) {
      List<Block> result = newArrayList();
      result.addAll(subBlocks);

      Indent indent = null;
      if (!subBlocks.isEmpty()) {
        indent = subBlocks.get(0).getIndent();
      }
      if (indent == null) {
        indent = Indent.getNoneIndent();
      }

      int i = -1;
      if (myAfter != null) {
        // indexOf matches by equals, not by equalBlocks, and an absent hook is an error rather
        // than a fallback to appending.
        i = result.indexOf(myAfter);
        if (i == -1) throw new IllegalStateException("after hook should present in subBlocks");
      }
      for (Block b : myBlocksToAdd) {
        if (!indent.equals(b.getIndent())) {
          MutableBlock w = MutableBlockWrapper.adapt(b, index);
          w.setIndent(indent);
          b = w;
        }
        if (myAfter != null) {
          result.add(i + 1, b);
          // Advancing the position keeps the added blocks in their given order. For example, with
          // the hook at position 2, blocks [a, b] land at positions 3 and 4.
          i++;
        }
        else {
          result.add(b);
        }
      }
      return result;
    }
  }

  private static class ReplaceModification extends BlockModification {
    private final Block myBlockToReplace;
    private final Block myReplacement;

    public ReplaceModification(@NotNull final Block blockToReplace,
                               @NotNull final Block replacement,
                               @NotNull final Block parentBlock) {
      super(Type.REPLACE, parentBlock);
      myBlockToReplace = blockToReplace;
      myReplacement = replacement;
    }

    @Override
    public List<Block> applyToChildren(ImmutableList<Block> subBlocks, BlockIndex index) {
      List<Block> result = newArrayList();
      for (Block b :subBlocks) {
        if (index.equalBlocks(myBlockToReplace, b)) {
          result.add(myReplacement);
          index.replace(b, myReplacement);
        }
        else {
          result.add(b);
        }
      }
      return result;
    }
  }

  private static class DeleteModification extends BlockModification {
    private final List<Block> myBlocksToDel;

    public DeleteModification(@NotNull final List<Block> blocksToDel, @NotNull final Block parentBlock) {
      super(Type.DELETE, parentBlock);
      myBlocksToDel = blocksToDel;

    }

    @Override
    public List<Block> applyToChildren(ImmutableList<Block> subBlocks, BlockIndex index) {
      List<Block> result = newArrayList();
      result.addAll(subBlocks);
      for (Block b : myBlocksToDel) {
        index.updateParent(b, null);
      }
      result.removeAll(myBlocksToDel);
      return result;
    }
  }

  private static class UniteTagBlockModification extends BlockModification {
    private final Block myAfter;
    private final Block myBefore;

    public UniteTagBlockModification(@NotNull final Block after,
                                     @NotNull final Block before,
                                     @NotNull Block parentBlock) {
      super(Type.INDENT_INNER, parentBlock);
      myAfter = after;
      myBefore = before;
    }

    @Override
    public List<Block> applyToChildren(ImmutableList<Block> subBlocks, BlockIndex index) {
      final List<Block> result = newArrayList();
      final List<Block> inner = newArrayList();
      boolean addToInner = false;
      for (Block b : subBlocks) {
        if (b == myBefore) {
          addToInner = false;
          DjangoTagBlock tagBlock = new DjangoTagBlock(inner, myAfter, myBefore);
          result.add(tagBlock);
          index.updateParent(inner, tagBlock);
          // The before block is consumed by the tag block, so it is not added to the result.
          continue;
        }

        if (b == myAfter) {
          addToInner = true;
        }
        else if (addToInner) {
          inner.add(b);
        }
        else {
          result.add(b);
        }
      }
      return result;
    }
  }
}
