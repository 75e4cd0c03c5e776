// Stand-in for the IDE host's FileBasedIndex: the input filter type of index extensions (the stand-in keeps no
// index: hosts run an extension's indexer on a file when they need its entries).
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileBasedIndex {
  @FunctionalInterface
  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }
}
