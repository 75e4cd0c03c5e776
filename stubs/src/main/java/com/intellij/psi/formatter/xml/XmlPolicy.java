// Stand-in for the IDE host's XmlPolicy: the XML formatting policy.
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.FormattingDocumentModelImpl;

public class XmlPolicy extends XmlFormattingPolicy {
  public XmlPolicy(CodeStyleSettings settings, FormattingDocumentModelImpl documentModel) {
    super(documentModel);
  }
}
