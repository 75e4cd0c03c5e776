// Stand-in for the IDE host's StructureViewFactoryEx: the structure view extensions registered per element class
// (none here).
package com.intellij.ide.structureView;

import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.List;

public class StructureViewFactoryEx {
  private static final StructureViewFactoryEx INSTANCE = new StructureViewFactoryEx();

  public static StructureViewFactoryEx getInstanceEx(Project project) {
    return INSTANCE;
  }

  public Collection<StructureViewExtension> getAllExtensions(Class<?> type) {
    // Always empty here; the IDE returns the registered extensions.
    return List.of();
  }
}
