// Stand-in for the IDE host's XmlTag: a node of the XML/HTML tree (no XML parser stands in here).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlTag extends PsiElement {
  XmlTag[] getSubTags();

  default String getNamespace() {
    return "";
  }

  default String getLocalName() {
    return "";
  }
}
