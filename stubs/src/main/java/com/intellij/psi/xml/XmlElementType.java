// Stand-in for the IDE host's XmlElementType: the XML/HTML node types this plug-in's parsers make.
package com.intellij.psi.xml;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public interface XmlElementType {
  IElementType HTML_DOCUMENT = new IElementType("HTML_DOCUMENT", Language.ANY);
}
