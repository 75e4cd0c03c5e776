// Stand-in for the IDE host's ModuleEntityUtils: the module of a module entity (the stand-in project's module of that
// name).
package com.intellij.workspaceModel.ide.impl.legacyBridge.module;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.platform.workspace.jps.entities.ModuleEntity;
import com.intellij.platform.workspace.storage.EntityStorageSnapshot;

public final class ModuleEntityUtils {
  private ModuleEntityUtils() {
  }

  public static Module findModule(ModuleEntity entity, EntityStorageSnapshot snapshot) {
    // Ignores the snapshot; returns the first same-named module in any open project.
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        if (module.getName().equals(entity.getName())) return module;
      }
    }
    return null;
  }
}
