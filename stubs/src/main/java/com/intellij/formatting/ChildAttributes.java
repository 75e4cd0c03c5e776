// Stand-in for the IDE host's ChildAttributes: the indent and alignment of a child added to a block.
package com.intellij.formatting;

public class ChildAttributes {
  private final Indent myIndent;
  private final Alignment myAlignment;

  public ChildAttributes(Indent indent, Alignment alignment) {
    myIndent = indent;
    myAlignment = alignment;
  }

  public Indent getChildIndent() { return myIndent; }

  public Alignment getAlignment() { return myAlignment; }
}
