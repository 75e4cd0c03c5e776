// Stand-in for the IDE host's workspace-model ModuleEntity: a module and its dependencies.
package com.intellij.platform.workspace.jps.entities;

import java.util.List;

public interface ModuleEntity {
  String getName();

  List<ModuleDependencyItem> getDependencies();
}
