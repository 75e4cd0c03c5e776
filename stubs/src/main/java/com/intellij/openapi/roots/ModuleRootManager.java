// Stand-in for the IDE host's ModuleRootManager: a module's roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleRootManager {
  private static final ModuleRootManager INSTANCE = new ModuleRootManager();

  public static ModuleRootManager getInstance(Module module) {
    return INSTANCE;
  }

  public VirtualFile[] getSourceRoots() {
    return VirtualFile.EMPTY_ARRAY;
  }

  public VirtualFile[] getContentRoots() {
    return VirtualFile.EMPTY_ARRAY;
  }
}
