// Stand-in for the IDE host's ModuleRootManager: a module's roots and SDK (the project SDK).
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleRootManager {
  private final Module myModule;

  private ModuleRootManager(Module module) {
    myModule = module;
  }

  public static ModuleRootManager getInstance(Module module) {
    return new ModuleRootManager(module);
  }

  public VirtualFile[] getSourceRoots() {
    return VirtualFile.EMPTY_ARRAY;
  }

  public VirtualFile[] getContentRoots() {
    return VirtualFile.EMPTY_ARRAY;
  }

  public Sdk getSdk() {
    return myModule == null || myModule.getProject() == null ? null : ProjectRootManager.getInstance(myModule.getProject()).getProjectSdk();
  }

  /** Runs the policy over the module's order entries (the stand-in module has none). */
  public <R> R processOrder(RootPolicy<R> policy, R initialValue) {
    return initialValue;
  }
}
