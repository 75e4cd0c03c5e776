// Stand-in for the IDE host's StubVirtualFile: a virtual file that stands for nothing on disk.
package com.intellij.openapi.vfs.newvfs.impl;

import com.intellij.openapi.vfs.VirtualFile;

public class StubVirtualFile extends VirtualFile {
  /**
   * These return empty values; the host's version throws on such calls.
   */
  @Override public String getName() { return ""; }

  @Override public String getPath() { return ""; }

  @Override public boolean isDirectory() { return false; }

  @Override public VirtualFile getParent() { return null; }

  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }

  @Override public byte[] contentsToByteArray() { return new byte[0]; }
}
