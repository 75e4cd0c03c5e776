// Stand-in for the IDE host's XmlProlog: what stands before the root tag of a document.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

public interface XmlProlog extends PsiElement {
  default XmlDoctype getDoctype() {
    return PsiTreeUtil.getChildOfType(this, XmlDoctype.class);
  }
}
