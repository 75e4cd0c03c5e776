// Stand-in for the IDE host's SyntheticBlock: an XML formatting block grouping sibling blocks (the stand-in formats
// no XML, so there are none).
package com.intellij.psi.formatter.xml;

import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;

public abstract class SyntheticBlock implements Block {
  public abstract Indent getChildIndent();
}
