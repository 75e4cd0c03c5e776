/*
 * Creates an XStream set up to map one root class to a given XML element name.
 */
package com.jetbrains.django.manage;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

import org.jetbrains.annotations.NotNull;

public final class XStreamTools {
  private XStreamTools() {
  }

  @NotNull
  public static XStream createWithRootClass(@NotNull final Class<?> clazz, @NotNull final String elementName) {
    final XStream result = new XStream(null, new XppDriver(), clazz.getClassLoader());
    result.alias(elementName, clazz);
    // Allows the class's package and all its subpackages; for example, for a.b.Foo the pattern is
    // "a.b.**".
    result.allowTypesByWildcard(new String[]{clazz.getPackageName() + ".**"});
    return result;
  }
}
