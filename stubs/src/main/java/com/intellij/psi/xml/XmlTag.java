// Stand-in for the IDE host's XmlTag: an element of the XML/HTML tree (its name, attributes and sub-tags).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

public interface XmlTag extends PsiElement {
  String getName();

  XmlAttribute[] getAttributes();

  XmlTag[] getSubTags();

  /**
   * This finds a tag ancestor at any depth, while the IDE takes only a direct parent tag.
   */
  default XmlTag getParentTag() {
    return PsiTreeUtil.getParentOfType(this, XmlTag.class);
  }

  /** The stand-in reads no schema: no namespace is resolved. */
  default String getNamespace() {
    return "";
  }

  /** The name after the namespace prefix. */
  default String getLocalName() {
    return getName().substring(getName().indexOf(':') + 1);
  }
}
