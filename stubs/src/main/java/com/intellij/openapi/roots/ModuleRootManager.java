// Stand-in for the IDE host's ModuleRootManager: a module's roots and SDK (the project SDK); the content root is the
// project folder, and source roots are those committed through a modifiable model.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleRootManager implements ModuleRootModel {
  private final Module myModule;

  private ModuleRootManager(Module module) {
    myModule = module;
  }

  public static ModuleRootManager getInstance(Module module) {
    // A new manager each call, unlike the IDE's one service; state lives in static maps keyed by
    // module.
    return new ModuleRootManager(module);
  }

  private static final java.util.Map<Module, java.util.List<VirtualFile>> SOURCE_ROOTS = new java.util.WeakHashMap<>();

  private java.util.List<VirtualFile> sourceRoots() {
    synchronized (SOURCE_ROOTS) {
      return SOURCE_ROOTS.computeIfAbsent(myModule, m -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }
  }

  private static final java.util.Map<Module, java.util.List<OrderEntry>> ORDER_ENTRIES = new java.util.WeakHashMap<>();

  /** The dependencies added to the module (ModuleRootModificationUtil). */
  java.util.List<OrderEntry> orderEntries() {
    synchronized (ORDER_ENTRIES) {
      return ORDER_ENTRIES.computeIfAbsent(myModule, m -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }
  }

  @Override
  public OrderEntry[] getOrderEntries() {
    return orderEntries().toArray(new OrderEntry[0]);
  }

  public VirtualFile[] getSourceRoots() {
    return myModule == null ? VirtualFile.EMPTY_ARRAY : sourceRoots().toArray(VirtualFile.EMPTY_ARRAY);
  }

  /**
   * includingTests is ignored; no test roots are kept apart.
   */
  public VirtualFile[] getSourceRoots(boolean includingTests) {
    return getSourceRoots();
  }

  public ModifiableRootModel getModifiableModel() {
    ModifiableRootModel model = new ModifiableRootModel(myModule.getProject().getBaseDir(), sourceRoots());
    model.myModule = myModule;
    return model;
  }

  /** The one module spans the project folder. */
  public VirtualFile[] getContentRoots() {
    return myModule == null ? VirtualFile.EMPTY_ARRAY : ProjectRootManager.getInstance(myModule.getProject()).getContentRoots();
  }

  public Sdk getSdk() {
    return myModule == null || myModule.getProject() == null ? null : ProjectRootManager.getInstance(myModule.getProject()).getProjectSdk();
  }

  /** Runs the policy over the module's order entries (the stand-in module has none). */
  public <R> R processOrder(RootPolicy<R> policy, R initialValue) {
    return initialValue;
  }
}
