// Stand-in for the IDE host's AbstractXmlBlock: a formatting block of the XML/HTML tree.
package com.intellij.psi.formatter.xml;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.formatter.common.AbstractBlock;

public abstract class AbstractXmlBlock extends AbstractBlock {
  protected final XmlFormattingPolicy myXmlFormattingPolicy;

  protected AbstractXmlBlock(ASTNode node, Wrap wrap, Alignment alignment, XmlFormattingPolicy policy) {
    super(node, wrap, alignment);
    myXmlFormattingPolicy = policy;
  }

  /**
   * Every nonzero type gives NORMAL, unlike the IDE's ALWAYS and CHOP_DOWN_IF_LONG.
   */
  public static WrapType getWrapType(int type) {
    return type == 0 ? WrapType.NONE : WrapType.NORMAL;
  }
}
