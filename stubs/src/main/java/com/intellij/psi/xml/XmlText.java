// Stand-in for the IDE host's XmlText: a node of the XML/HTML tree (no XML parser stands in here).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlText extends PsiElement {
}
