// Stand-in for the IDE host's (older) Extensions: the registered extensions of a point, in an array of the type the
// point's declaration names (Object where it names none).
package com.intellij.openapi.extensions;

import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;

import java.util.Map;

public final class Extensions {
  @SuppressWarnings("unchecked")
  public static <T> T[] getExtensions(ExtensionPointName<T> extensionPointName) {
    Map<String, String> point = ExtensionsAreaImpl.getInstance().getExtensionPointAttributes(extensionPointName.getName());
    Class<?> type = Object.class;
    if (point != null && point.get("interface") != null) {
      try {
        type = Class.forName(point.get("interface"), false, Extensions.class.getClassLoader());
      }
      catch (ClassNotFoundException ignored) {
      }
    }
    return extensionPointName.getExtensionList().toArray((T[])java.lang.reflect.Array.newInstance(type, 0));
  }
}
