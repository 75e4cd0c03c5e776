// Stand-in for the IDE host's ProjectRootManager: the project folder is its one content root; the project SDK.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectRootManager {
  private final Project myProject;
  private Sdk myProjectSdk;

  public ProjectRootManager(Project project) {
    myProject = project;
  }

  public static ProjectRootManager getInstance(Project project) {
    return project.getService(ProjectRootManager.class);
  }

  /**
   * Only the project base folder here; the host returns every module's content roots.
   */
  public VirtualFile[] getContentRoots() {
    VirtualFile base = myProject.getBaseDir();
    return base == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{base};
  }

  public Sdk getProjectSdk() {
    return myProjectSdk;
  }

  public void setProjectSdk(Sdk sdk) {
    myProjectSdk = sdk;
  }

  public ProjectFileIndex getFileIndex() {
    return ProjectFileIndex.getInstance(myProject);
  }
}
