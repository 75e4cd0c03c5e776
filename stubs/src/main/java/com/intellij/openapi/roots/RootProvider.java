// Stand-in for the IDE host's RootProvider: an interpreter's or library's roots (none unless the SDK gives them).
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface RootProvider {
  default VirtualFile[] getFiles(OrderRootType rootType) {
    return VirtualFile.EMPTY_ARRAY;
  }
}
