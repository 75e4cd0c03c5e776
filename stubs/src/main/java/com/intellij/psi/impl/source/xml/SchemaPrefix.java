// Stand-in for the IDE host's SchemaPrefix: the declaration of a namespace prefix (its xmlns attribute).
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.xml.XmlAttribute;

public class SchemaPrefix {
  private final XmlAttribute myDeclaration;
  private final String myName;

  public SchemaPrefix(XmlAttribute declaration, String name) {
    myDeclaration = declaration;
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public XmlAttribute getDeclaration() {
    return myDeclaration;
  }
}
