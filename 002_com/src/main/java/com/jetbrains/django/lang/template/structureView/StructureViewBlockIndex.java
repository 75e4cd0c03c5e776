/*
 * Indexes structure-view blocks for the shared block-index machinery. Each tree-backed block is
 * recorded under the text range of its PSI element, and each block with a parent gets its parent
 * link recorded.
 */
package com.jetbrains.django.lang.template.structureView;

import com.intellij.formatting.Block;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.jinja2.template.formatter.BlockIndex;

public class StructureViewBlockIndex extends BlockIndex {
  @Override
  protected void processBlock(Block block, Block parent) {
    if (block instanceof TreeElementBlock) {
      TreeElementBlock astBlock = (TreeElementBlock)block;
      PsiElement element = astBlock.getTreeElement().getElement();
      // A tree element without a PSI element is skipped for range mapping but is still linked to
      // its parent.
      if (element != null) {
        TextRange range = element.getTextRange();
        updateRangeToBlockMapping(range, block);
      }
    }

    if (parent != null) {
      updateParent(block, parent);
    }

  }
}
