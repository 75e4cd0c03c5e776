/*
 * Converts between structure-view trees and formatter Block trees: a root tree element is wrapped
 * as a TreeElementBlock, and a block tree is turned back into StructureViewBlockWrapper nodes.
 * Going back, a block that carries a tree element (directly, through a MutableBlockWrapper, or as
 * a DjangoTagBlock's open tag) becomes a node whose children are its converted sub-blocks. Any
 * other block is flattened, its converted sub-blocks lifted to the parent's level.
 */
package com.jetbrains.django.lang.template.structureView;

import com.google.common.collect.Lists;
import com.intellij.formatting.Block;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.PsiElement;
import com.jetbrains.jinja2.template.formatter.DjangoTagBlock;
import com.jetbrains.jinja2.template.formatter.MutableBlockWrapper;

import java.util.List;

public class DjangoStructureViewUtil {

  public static Block convertFromTreeViewToBlocks(PsiTreeElementBase<PsiElement> root) {
    //noinspection UnnecessaryLocalVariable
    final TreeElementBlock block = new TreeElementBlock(root);
    return block;
  }

  /**
   * Exactly one top node is returned as is; zero or several are grouped under a new wrapper
   * presented as the given root. Example: a top block with no tree element and three tree-backed
   * sub-blocks yields three nodes, which are grouped under root.
   */
  public static StructureViewTreeElement convertFromBlockTreeToTreeView(DjangoXmlRootTreeElement root, Block block) {
    final List<StructureViewTreeElement> res = convertFromBlockTreeToTreeView(Lists.newArrayList(block));
    if (res.size() == 1) {
      return res.get(0);
    }
    else {
      return createBlockWrapper(root, res);
    }
  }


  public static List<StructureViewTreeElement> convertFromBlockTreeToTreeView(List<Block> blocks) {
    List<StructureViewTreeElement> result = Lists.newArrayList();
    for (Block b : blocks) {
      convertFromBlockTreeToTreeView(result, b);
    }
    return result;
  }

  /**
   * If the only result is a wrapper, its children are returned instead, dropping one level so
   * callers get the block's contents rather than the block itself.
   */
  public static List<StructureViewTreeElement> convertFromBlockTreeToTreeView(Block block) {
    List<StructureViewTreeElement> result = Lists.newArrayList();
    convertFromBlockTreeToTreeView(result, block);

    if (result.size() == 1 && result.get(0) instanceof StructureViewBlockWrapper) {
      return Lists.newArrayList(((StructureViewBlockWrapper)result.get(0)).getChildren());
    }

    return result;
  }

  /**
   * Appends to result instead of returning a node, so a flattened block can contribute several
   * siblings.
   */
  private static void convertFromBlockTreeToTreeView(List<StructureViewTreeElement> result, Block b) {
    if (b instanceof TreeElementBlock) {
      List<StructureViewTreeElement> children = convertFromBlockTreeToTreeView(b.getSubBlocks());
      result.add(createBlockWrapper(((TreeElementBlock)b).getTreeElement(), children));
    }
    else if (b instanceof MutableBlockWrapper && ((MutableBlockWrapper)b).getOriginalBlock() instanceof TreeElementBlock) {
      List<StructureViewTreeElement> children = convertFromBlockTreeToTreeView(b.getSubBlocks());
      final Block originalBlock = ((MutableBlockWrapper)b).getOriginalBlock();
      if (originalBlock instanceof TreeElementBlock) {
        result.add(createBlockWrapper(((TreeElementBlock)originalBlock).getTreeElement(), children));
      }
      else {
        throw new IllegalStateException("this should not happen");
      }
    }
    else if (b instanceof DjangoTagBlock) {
      List<StructureViewTreeElement> children = convertFromBlockTreeToTreeView(b.getSubBlocks());
      final Block openTag = ((DjangoTagBlock)b).getOpenTag();
      final TreeElementBlock treeElementBlock;
      if (openTag instanceof TreeElementBlock) {
        treeElementBlock = ((TreeElementBlock)openTag);
      }
      else if (openTag instanceof MutableBlockWrapper) {
        treeElementBlock = (TreeElementBlock)((MutableBlockWrapper)openTag).getOriginalBlock();
      }
      else {
        throw new IllegalStateException("unexpected block:" + openTag.getClass());
      }
      result.add(createBlockWrapper(treeElementBlock.getTreeElement(), children));
    }
    else {
      // A block with no tree element contributes no node of its own; its converted children take
      // its place.
      result.addAll(convertFromBlockTreeToTreeView(b.getSubBlocks()));
    }
  }

  private static StructureViewBlockWrapper createBlockWrapper(PsiTreeElementBase treeElement,
                                                              List<StructureViewTreeElement> children) {
    return new StructureViewBlockWrapper(treeElement, children);
  }
}
