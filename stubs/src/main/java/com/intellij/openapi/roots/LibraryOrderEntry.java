// Stand-in for the IDE host's LibraryOrderEntry.
package com.intellij.openapi.roots;

public interface LibraryOrderEntry extends OrderEntry {
  String getLibraryName();

  default com.intellij.openapi.roots.libraries.Library getLibrary() {
    return null;
  }
}
