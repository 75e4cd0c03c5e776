// Stand-in for the IDE host's DefaultXmlExtension: the XML extension of every XML file.
package com.intellij.xml;

import com.intellij.psi.PsiFile;

public class DefaultXmlExtension extends XmlExtension {
  @Override
  public boolean isAvailable(PsiFile file) {
    return true;
  }
}
