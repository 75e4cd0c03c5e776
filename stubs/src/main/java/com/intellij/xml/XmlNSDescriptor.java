// Stand-in for the IDE host's XmlNSDescriptor: the descriptors of a namespace's tags.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;

public interface XmlNSDescriptor {
  XmlElementDescriptor getElementDescriptor(XmlTag tag);
}
