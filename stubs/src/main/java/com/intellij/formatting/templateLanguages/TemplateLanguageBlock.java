// Stand-in for the IDE host's TemplateLanguageBlock: the formatting block of a template node; its sub-blocks are the
// blocks of the child nodes it builds blocks for (not template text, not whitespace).
package com.intellij.formatting.templateLanguages;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public abstract class TemplateLanguageBlock implements Block, BlockWithParent {
  protected final ASTNode myNode;
  private final TemplateLanguageBlockFactory myBlockFactory;
  private final CodeStyleSettings mySettings;
  private List<Block> mySubBlocks;
  private BlockWithParent myParent;

  /**
   * This stub drops the wrap, alignment and data-language children; the real block keeps the wrap
   * and alignment for getWrap and getAlignment and merges the foreign children into its
   * sub-blocks.
   */
  protected TemplateLanguageBlock(ASTNode node, Wrap wrap, Alignment alignment, TemplateLanguageBlockFactory blockFactory,
                                  CodeStyleSettings settings, List<DataLanguageBlockWrapper> foreignChildren) {
    myNode = node;
    myBlockFactory = blockFactory;
    mySettings = settings;
  }

  public ASTNode getNode() { return myNode; }

  public TextRange getTextRange() { return myNode.getTextRange(); }

  protected abstract IElementType getTemplateTextElementType();

  protected boolean shouldBuildBlockFor(ASTNode child) {
    return child.getElementType() != getTemplateTextElementType() && !child.getText().trim().isEmpty();
  }

  @Override
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = new ArrayList<>();
      for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (shouldBuildBlockFor(child)) {
          TemplateLanguageBlock block = myBlockFactory.createTemplateLanguageBlock(child, null, null, null, mySettings);
          block.setParent(this);
          mySubBlocks.add(block);
        }
      }
    }
    return mySubBlocks;
  }

  @Override
  public BlockWithParent getParent() { return myParent; }

  @Override
  public void setParent(BlockWithParent newParent) { myParent = newParent; }

  @Override
  public Indent getIndent() {
    return Indent.getNormalIndent();
  }
}
