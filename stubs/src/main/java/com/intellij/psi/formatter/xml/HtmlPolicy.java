// Stand-in for the IDE host's HtmlPolicy: the HTML formatting policy.
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.FormattingDocumentModelImpl;

public class HtmlPolicy extends XmlFormattingPolicy {
  public HtmlPolicy(CodeStyleSettings settings, FormattingDocumentModelImpl documentModel) {
    super(documentModel);
  }
}
