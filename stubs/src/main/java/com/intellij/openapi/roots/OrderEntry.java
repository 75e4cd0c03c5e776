// Stand-in for the IDE host's OrderEntry: one entry of a module's dependencies.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface OrderEntry {
  VirtualFile[] getRootFiles(OrderRootType type);

  <R> R accept(RootPolicy<R> policy, R initialValue);
}
