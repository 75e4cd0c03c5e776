// Stand-in for the IDE host's RootPolicy: a visitor over order entries.
package com.intellij.openapi.roots;

public class RootPolicy<R> {
  public R visitJdkOrderEntry(JdkOrderEntry jdkOrderEntry, R value) {
    return value;
  }

  public R visitLibraryOrderEntry(LibraryOrderEntry libraryOrderEntry, R value) {
    return value;
  }
}
