// Stand-in for the IDE host's VirtualFileFilter.
package com.intellij.openapi.vfs;

public interface VirtualFileFilter {
  boolean accept(VirtualFile file);
}
