// Stand-in for the IDE host's JDOMExternalizerUtil: settings stored as <option name=".." value=".."/> children.
package com.intellij.openapi.util;

import org.jdom.Element;

public final class JDOMExternalizerUtil {
  private JDOMExternalizerUtil() {
  }

  public static void writeField(Element root, String name, String value) {
    root.addContent(new Element("option").setAttribute("name", name).setAttribute("value", value == null ? "" : value));
  }

  public static String readField(Element parent, String name) {
    return readField(parent, name, null);
  }

  public static String readField(Element parent, String name, String defaultValue) {
    for (Object o : parent.getChildren("option")) {
      Element e = (Element)o;
      if (name.equals(e.getAttributeValue("name"))) return e.getAttributeValue("value");
    }
    return defaultValue;
  }
}
