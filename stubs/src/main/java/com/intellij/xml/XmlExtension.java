// Stand-in for the IDE host's XmlExtension (extension point xml.xmlExtension): how XML support reads a kind of file.
package com.intellij.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.xml.SchemaPrefix;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

public abstract class XmlExtension {
  public static final ExtensionPointName<XmlExtension> EP_NAME = ExtensionPointName.create("com.intellij.xml.xmlExtension");

  /** The first registered extension available for the file, else the default one. */
  public static XmlExtension getExtension(PsiFile file) {
    for (XmlExtension extension : EP_NAME.getExtensionList()) {
      if (extension.isAvailable(file)) return extension;
    }
    return new DefaultXmlExtension();
  }

  public abstract boolean isAvailable(PsiFile file);

  /** The {@code xmlns:prefix} attribute of the context tag or the nearest tag around it that declares the prefix. */
  public SchemaPrefix getPrefixDeclaration(XmlTag context, String namespacePrefix) {
    String name = namespacePrefix.isEmpty() ? "xmlns" : "xmlns:" + namespacePrefix;
    for (XmlTag tag = context; tag != null; tag = tag.getParentTag()) {
      for (XmlAttribute attribute : tag.getAttributes()) {
        if (name.equals(attribute.getName())) return new SchemaPrefix(attribute, namespacePrefix);
      }
    }
    return null;
  }
}
