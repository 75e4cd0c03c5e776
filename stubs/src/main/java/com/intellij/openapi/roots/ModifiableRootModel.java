// Stand-in for the IDE host's ModifiableRootModel: a module's roots being changed; commit makes the change.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public class ModifiableRootModel {
  private final ContentEntry[] myEntries;
  private final List<VirtualFile> mySourceRoots;

  ModifiableRootModel(VirtualFile contentRoot, List<VirtualFile> sourceRoots) {
    myEntries = contentRoot == null ? new ContentEntry[0] : new ContentEntry[]{new ContentEntry(contentRoot)};
    mySourceRoots = sourceRoots;
  }

  public ContentEntry[] getContentEntries() {
    return myEntries;
  }

  private com.intellij.openapi.projectRoots.Sdk mySdk;
  com.intellij.openapi.module.Module myModule;

  public com.intellij.openapi.module.Module getModule() {
    return myModule;
  }

  public com.intellij.openapi.project.Project getProject() {
    return myModule.getProject();
  }

  public com.intellij.openapi.vfs.VirtualFile[] getContentRoots() {
    com.intellij.openapi.vfs.VirtualFile[] roots = new com.intellij.openapi.vfs.VirtualFile[myEntries.length];
    for (int i = 0; i < roots.length; i++) roots[i] = myEntries[i].getFile();
    return roots;
  }

  public void setSdk(com.intellij.openapi.projectRoots.Sdk sdk) {
    mySdk = sdk;
  }

  public com.intellij.openapi.projectRoots.Sdk getSdk() {
    return mySdk;
  }

  /**
   * Unlike the IDE, commit here only appends the entries' source folders to the module; an SDK
   * passed to setSdk never reaches the module.
   */
  public void commit() {
    for (ContentEntry entry : myEntries) mySourceRoots.addAll(entry.mySourceFolders);
  }
}
