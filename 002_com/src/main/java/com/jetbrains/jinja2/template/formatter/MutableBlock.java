/*
 * Block whose children, indent and wrap can be replaced after construction, with a separate cache
 * reset.
 */
package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;

import java.util.List;

public interface MutableBlock extends Block {
  void setSubBlocks(List<Block> subBlocks);

  void setIndent(Indent indent);

  void setWrap(Wrap wrap);

  void dropCaches();
}
