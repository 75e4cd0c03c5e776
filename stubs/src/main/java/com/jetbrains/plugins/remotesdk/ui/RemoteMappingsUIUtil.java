// Stand-in for the remote-SDK plug-in's RemoteMappingsUIUtil: path mappings as one line of text.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import java.util.List;
import java.util.stream.Collectors;

public final class RemoteMappingsUIUtil {
  private RemoteMappingsUIUtil() {
  }

  public static String getPresentation(Project project, List<PathMappingSettings.PathMapping> mappings) {
    return mappings.stream().map(m -> m.getLocalRoot() + "\u2192" + m.getRemoteRoot()).collect(Collectors.joining("; "));
  }
}
