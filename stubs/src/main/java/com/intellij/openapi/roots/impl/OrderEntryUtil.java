// Stand-in for the IDE host's OrderEntryUtil: only what this plug-in calls.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootModel;
import com.intellij.openapi.roots.OrderEntry;

public final class OrderEntryUtil {
  private OrderEntryUtil() {
  }

  public static LibraryOrderEntry findLibraryOrderEntry(ModuleRootModel model, String libraryName) {
    for (OrderEntry entry : model.getOrderEntries()) {
      if (entry instanceof LibraryOrderEntry library && libraryName.equals(library.getLibraryName())) return library;
    }
    return null;
  }
}
