// Stand-in for the IDE host's TemplateLanguageBlock: the block of a template-language node; its sub-blocks are made
// by the factory for each child that is neither whitespace nor template text (the data language's text, which
// that language's blocks cover).
package com.intellij.formatting.templateLanguages;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public abstract class TemplateLanguageBlock implements Block {
  protected final ASTNode myNode;
  private final TemplateLanguageBlockFactory myBlockFactory;
  private final CodeStyleSettings mySettings;
  private List<Block> mySubBlocks;

  protected TemplateLanguageBlock(ASTNode node, Wrap wrap, Alignment alignment, TemplateLanguageBlockFactory blockFactory,
                                  CodeStyleSettings settings, List<DataLanguageBlockWrapper> foreignChildren) {
    myNode = node;
    myBlockFactory = blockFactory;
    mySettings = settings;
  }

  public ASTNode getNode() {
    return myNode;
  }

  @Override
  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @Override
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = new ArrayList<>();
      for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (shouldBuildBlockFor(child)) {
          mySubBlocks.add(myBlockFactory.createTemplateLanguageBlock(child, null, null, null, mySettings));
        }
      }
    }
    return mySubBlocks;
  }

  protected boolean shouldBuildBlockFor(ASTNode child) {
    return child.getElementType() != getTemplateTextElementType() && child.getElementType() != TokenType.WHITE_SPACE &&
           child.getTextLength() > 0 && !child.getText().isBlank();
  }

  protected abstract IElementType getTemplateTextElementType();
}
