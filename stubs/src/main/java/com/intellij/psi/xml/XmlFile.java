// Stand-in for the IDE host's XmlFile: an XML or HTML file as PSI.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile {
  default XmlDocument getDocument() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, XmlDocument.class);
  }
}
