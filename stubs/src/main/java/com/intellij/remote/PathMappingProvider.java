// Stand-in for the IDE host's PathMappingProvider: the providers of an SDK's path mappings (none here).
package com.intellij.remote;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;

import java.util.List;

public abstract class PathMappingProvider {
  public static List<PathMappingProvider> getSuitableMappingProviders(RemoteSdkAdditionalData<?> data) {
    return List.of();
  }

  public abstract PathMappingSettings getPathMappingSettings(Project project, RemoteSdkAdditionalData<?> data);
}
