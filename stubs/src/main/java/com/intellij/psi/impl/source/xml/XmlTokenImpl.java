// Stand-in for the IDE host's XmlTokenImpl: a token of the XML/HTML tree.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public class XmlTokenImpl extends LeafPsiElement {
  public XmlTokenImpl(IElementType type, CharSequence text) {
    super(type, text);
  }

  public IElementType getTokenType() {
    return getElementType();
  }
}
