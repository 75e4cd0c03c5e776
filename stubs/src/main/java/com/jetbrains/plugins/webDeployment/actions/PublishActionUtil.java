// Stand-in for the web-deployment plug-in's PublishActionUtil: no upload happens here (the result is rejected).
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.vfs.VirtualFile;

public final class PublishActionUtil {
  private PublishActionUtil() {
  }

  public static AsyncResult<Void> uploadToDefaultServer(Project project, VirtualFile[] files) {
    AsyncResult<Void> result = new AsyncResult<>();
    result.setRejected();
    return result;
  }
}
