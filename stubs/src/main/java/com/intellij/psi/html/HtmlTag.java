// Stand-in for the IDE host's HtmlTag: a tag of the HTML tree.
package com.intellij.psi.html;

import com.intellij.psi.xml.XmlTag;

public interface HtmlTag extends XmlTag {
}
