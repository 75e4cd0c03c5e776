// Stand-in for the IDE host's VirtualFileWithId.
package com.intellij.openapi.vfs;

public interface VirtualFileWithId {
  int getId();
}
