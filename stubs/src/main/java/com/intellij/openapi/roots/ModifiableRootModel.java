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

  public void commit() {
    for (ContentEntry entry : myEntries) mySourceRoots.addAll(entry.mySourceFolders);
  }
}
