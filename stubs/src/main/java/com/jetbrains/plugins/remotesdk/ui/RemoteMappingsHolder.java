// Stand-in for the remote-SDK plug-in's RemoteMappingsHolder: the path-mappings field of a server (editing them opens
// no dialog here).
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;

import java.util.function.Consumer;

public abstract class RemoteMappingsHolder {
  private final Project myProject;
  private final String myPrefix;

  protected RemoteMappingsHolder(Project project, String prefix, Consumer<String> onChange) {
    myProject = project;
    myPrefix = prefix;
  }

  protected abstract String getPresentation();

  protected abstract void updatePresentation(String preselectedPath);

  protected abstract void setVisible(boolean aFlag);

  protected abstract void setEnabled(boolean aFlag);

  protected abstract void setToolTipText(String path);

  public void updateServerId(String serverId, RemoteSdkAdditionalData<?> data) {
  }

  public void editPathMappings() {
  }
}
