/*
 * Visits a block tree depth-first in pre-order, calling processBlock on each block with its parent
 * (null for the root) before its children.
 */
package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Block;

public abstract class BlockTreeProcessor {
  public void processSubtree(Block root) {
    processSubtree(root, null);
  }

  public void processSubtree(Block root, Block parent) {
    processBlock(root, parent);
    for (Block b : root.getSubBlocks()) {
      processSubtree(b, root);
    }
  }

  abstract void processBlock(Block block, Block parent);
}
