// Stand-in for the IDE host's XmlElementDescriptor: what the schema says of a tag.
package com.intellij.xml;

public interface XmlElementDescriptor {
}
