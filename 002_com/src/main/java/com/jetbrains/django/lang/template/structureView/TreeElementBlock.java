/*
 * Adapts a structure-view tree element into a formatting Block, so that its PSI element's text
 * range and its structure-view children can be walked as a block tree. Each block wraps one
 * PsiTreeElementBase. Sub-blocks are built on first request by wrapping those children that are
 * themselves PsiTreeElementBase, and the list is kept for later calls. Wrap, indent, alignment and
 * spacing are all returned as null, so the block carries no formatting information of its own.
 */
package com.jetbrains.django.lang.template.structureView;

import com.google.common.collect.Lists;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TreeElementBlock implements Block {
  @NotNull
  private final PsiTreeElementBase myTreeElement;
  /**
   * Null until getSubBlocks first runs; after that the same list is returned on every call, so
   * later changes to the element's children are not seen.
   */
  private List<Block> mySubBlocks = null;

  public TreeElementBlock(@NotNull PsiTreeElementBase treeElement) {
    myTreeElement = treeElement;
  }

  @Override
  @NotNull
  public TextRange getTextRange() {
    return myTreeElement.getElement().getTextRange();
  }

  @Override
  @NotNull
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = createSubBlocks();
    }
    return mySubBlocks;
  }

  private List<Block> createSubBlocks() {
    List<Block> result = Lists.newArrayList();
    for (TreeElement e : myTreeElement.getChildren()) {
      // Children that are not PsiTreeElementBase are skipped, so the block tree can hold fewer
      // entries than the structure view shows.
      if (e instanceof PsiTreeElementBase) {
        result.add(new TreeElementBlock((PsiTreeElementBase)e));
      }
    }
    return result;
  }

  @Override
  public Wrap getWrap() {
    return null;
  }

  @Override
  public Indent getIndent() {
    return null;
  }

  @Override
  public Alignment getAlignment() {
    return null;
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
    return null;
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(int newChildIndex) {
    return null;
  }

  @Override
  public boolean isIncomplete() {
    return false;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @NotNull
  public PsiTreeElementBase getTreeElement() {
    return myTreeElement;
  }
}
