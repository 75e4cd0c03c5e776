// Stand-in for the IDE host's XmlAttribute: an attribute of a tag of the XML/HTML tree.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttribute extends PsiElement {
  String getName();

  /** The value without its quotes; null where the attribute has none. */
  String getValue();
}
