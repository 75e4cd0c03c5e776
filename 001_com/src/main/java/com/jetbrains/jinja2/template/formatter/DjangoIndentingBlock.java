/*
 * Composite block that gives every newly inserted child a normal indent whatever its position,
 * unlike its parent, which derives the indent from the siblings; it is built with no wrap.
 */
package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoIndentingBlock extends DjangoCompositeBlock
{

  public DjangoIndentingBlock(@NotNull List<Block> subBlocks, Indent indent)
  {
    super(subBlocks, indent, null);
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(int newChildIndex)
  {
    return new ChildAttributes(Indent.getNormalIndent(), DjangoTemplateFormatterUtil.getFirstChildAlignment(this));
  }
}
