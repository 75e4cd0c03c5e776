// Stand-in for the IDE host's ContentEntry: a content root of a module and the source folders in it.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class ContentEntry {
  private final VirtualFile myFile;
  final List<VirtualFile> mySourceFolders = new ArrayList<>();

  protected ContentEntry(VirtualFile file) {
    myFile = file;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public void addSourceFolder(VirtualFile file, boolean isTestSource) {
    // Ignores isTestSource; the IDE marks test roots.
    mySourceFolders.add(file);
  }
}
