// Stand-in for the IDE host's XmlNSDescriptorImpl: a schema's namespace descriptor (the stand-in reads no schema).
package com.intellij.xml.impl.schema;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;

public class XmlNSDescriptorImpl implements XmlNSDescriptor {
  public XmlElementDescriptor getElementDescriptor(String localName, String namespace) {
    return null;
  }

  @Override
  public XmlElementDescriptor getElementDescriptor(XmlTag tag) {
    return null;
  }
}
