// Stand-in for the IDE host's VirtualFilePointer: a lasting reference to a file.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.vfs.VirtualFile;

public interface VirtualFilePointer {
  VirtualFile getFile();
}
