// Stand-in for the IDE host's XmlBlock: the formatting block of an XML/HTML node; its sub-blocks are the blocks of
// the child nodes that hold more than white space, made by createSimpleChild (the stand-in has no HTML layout rules).
package com.intellij.psi.formatter.xml;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

public class XmlBlock extends AbstractXmlBlock {
  private final Indent myIndent;
  private final TextRange myTextRange;

  public XmlBlock(ASTNode node, Wrap wrap, Alignment alignment, XmlFormattingPolicy policy, Indent indent, TextRange textRange) {
    super(node, wrap, alignment, policy);
    myIndent = indent;
    myTextRange = textRange;
  }

  @Override
  protected List<Block> buildChildren() {
    List<Block> result = new ArrayList<>();
    for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (!child.getText().trim().isEmpty()) result.add(createSimpleChild(child, getChildDefaultIndent(), null, null));
    }
    return result;
  }

  protected XmlBlock createSimpleChild(ASTNode child, Indent indent, Wrap wrap, Alignment alignment) {
    return new XmlBlock(child, wrap, alignment, myXmlFormattingPolicy, indent, child.getTextRange());
  }

  protected Indent getChildDefaultIndent() { return null; }

  @Override
  public Indent getIndent() { return myIndent; }

  @Override
  public TextRange getTextRange() { return myTextRange; }
}
