// Stand-in for the IDE host's XmlFormattingPolicy: the XML/HTML code style a formatter follows (defaults only).
package com.intellij.psi.formatter.xml;

import com.intellij.psi.formatter.FormattingDocumentModelImpl;
import com.intellij.psi.xml.XmlTag;

public abstract class XmlFormattingPolicy {
  private final FormattingDocumentModelImpl myDocumentModel;

  protected XmlFormattingPolicy(FormattingDocumentModelImpl documentModel) {
    myDocumentModel = documentModel;
  }

  public int getKeepBlankLines() { return 2; }

  public int getTextWrap(XmlTag tag) { return 0; }

  public boolean isTextElement(XmlTag tag) { return false; }
}
