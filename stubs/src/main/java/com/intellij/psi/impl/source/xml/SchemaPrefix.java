// Stand-in for the IDE host's SchemaPrefix: the declaration of a namespace prefix.
package com.intellij.psi.impl.source.xml;

public class SchemaPrefix {
}
