// Stand-in for the IDE host's HtmlDoctypeProvider (extension point xml.htmlDoctypeProvider): the doctype an HTML
// file takes from elsewhere.
package com.intellij.xml.util;

import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlFile;

public interface HtmlDoctypeProvider {
  XmlDoctype getDoctype(XmlFile file);
}
