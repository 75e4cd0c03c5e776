// Stand-in for the IDE host's XmlTokenType: the XML token types (only those this plug-in compares with).
package com.intellij.psi.xml;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.tree.IElementType;

public interface XmlTokenType {
  IElementType XML_PI_TARGET = new IElementType("XML_PI_TARGET", XMLLanguage.INSTANCE);
}
