// Stand-in for the IDE host's XmlAttribute: a node of the XML/HTML tree (no XML parser stands in here).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttribute extends PsiElement {
}
