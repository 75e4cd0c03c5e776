// Stand-in for the IDE host's ContentFolder: a folder of a content entry marked with a root type.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ContentFolder {
  VirtualFile getFile();

  ContentEntry getContentEntry();
}
