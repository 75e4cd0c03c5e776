// Stand-in for the IDE host's XmlTokenType: the XML token types (none that this plug-in uses so far).
package com.intellij.psi.xml;

public interface XmlTokenType {
}
