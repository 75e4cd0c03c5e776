// Stand-in for the IDE host's XmlDocument: the document node of an XML/HTML tree (no XML parser stands in here).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlDocument extends PsiElement {
}
