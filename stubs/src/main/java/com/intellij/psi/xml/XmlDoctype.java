// Stand-in for the IDE host's XmlDoctype: the DOCTYPE declaration of an XML/HTML document.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlDoctype extends PsiElement {
}
