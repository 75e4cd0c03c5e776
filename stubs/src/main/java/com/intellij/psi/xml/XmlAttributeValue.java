// Stand-in for the IDE host's XmlAttributeValue: a quoted attribute value of the XML/HTML tree.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttributeValue extends PsiElement {
}
