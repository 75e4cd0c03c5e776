// Stand-in for the IDE host's ModuleManager: the project's modules (none are set up by the stand-in project).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public class ModuleManager {
  private static final ModuleManager INSTANCE = new ModuleManager();

  public static ModuleManager getInstance(Project project) {
    return INSTANCE;
  }

  public Module[] getModules() {
    return Module.EMPTY_ARRAY;
  }
}
