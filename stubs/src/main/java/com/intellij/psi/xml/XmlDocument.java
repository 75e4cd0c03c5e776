// Stand-in for the IDE host's XmlDocument: the document node of an XML/HTML tree (no XML parser stands in here).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlDocument extends PsiElement {
  default XmlProlog getProlog() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, XmlProlog.class);
  }

  /** The stand-in reads no schema. */
  default com.intellij.xml.XmlNSDescriptor getDefaultNSDescriptor(String namespace, boolean strict) {
    return null;
  }
}
