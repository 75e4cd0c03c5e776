// Stand-in for the IDE host's XmlElementDescriptorProvider (extension point xml.elementDescriptorProvider).
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;

public interface XmlElementDescriptorProvider {
  XmlElementDescriptor getDescriptor(XmlTag tag);
}
