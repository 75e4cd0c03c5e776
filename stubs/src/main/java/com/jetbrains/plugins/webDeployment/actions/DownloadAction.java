// Stand-in for the web-deployment plug-in's DownloadAction: no files are transferred here.
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.IgnoreOverwritingStrategy;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import org.apache.commons.vfs2.FileObject;

public final class DownloadAction {
  private DownloadAction() {
  }

  public static void download(Project project, Deployable deployable, RemoteConnection connection, FileObject[] remoteFiles,
                              VirtualFile[] localFiles, Runnable onSuccess, IgnoreOverwritingStrategy strategy) {
  }
}
