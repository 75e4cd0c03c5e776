// Stand-in for the host Python plug-in's PyProjectSynchronizer: syncs a new project with a remote interpreter's host.
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.Result;
import java.util.List;
import java.util.function.Consumer;

public interface PyProjectSynchronizer {
  /** Null when synchronisation is possible, else why not. */
  String checkSynchronizationAvailable(PySyncCheckStrategy syncCheckStrategy);

  String getDefaultRemotePath();

  Result<List<PathMappingSettings.PathMapping>, String> getAutoMappings();

  Result<List<PathMappingSettings.PathMapping>, String> getPathMappings(Project project);

  void syncProject(Module module, PySyncDirection syncDirection, Consumer<Boolean> callback, String... fileNames);
}
