// Stand-in for the IDE host's ModuleListener: told when a module is removed from a project.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;

public interface ModuleListener {
  default void moduleRemoved(Project project, Module module) {
  }
}
