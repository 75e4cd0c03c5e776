// Stand-in for the host Python plug-in's FacetLibraryConfigurator: only what this plug-in calls.
package com.jetbrains.python.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;

import java.util.List;

public final class FacetLibraryConfigurator {
  private FacetLibraryConfigurator() {
  }

  /**
   * Does nothing here; the host attaches the library.
   */
  public static void attachPythonLibrary(Module module, ModifiableRootModel existingModel, String libraryName,
                                         List<String> paths) {
  }

  public static void detachPythonLibrary(Module module, String libraryName) {
  }
}
