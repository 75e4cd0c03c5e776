// Stand-in for the IDE host's ContentEntryImpl: a module's content entry over a folder.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.vfs.VirtualFile;

public class ContentEntryImpl extends ContentEntry {
  public ContentEntryImpl(VirtualFile file) {
    super(file);
  }
}
