// Stand-in for the IDE host's (older) Extensions: the registered extensions of a point.
package com.intellij.openapi.extensions;

public final class Extensions {
  public static <T> T[] getExtensions(ExtensionPointName<T> extensionPointName) {
    return (T[])extensionPointName.getExtensionList().toArray();
  }
}
