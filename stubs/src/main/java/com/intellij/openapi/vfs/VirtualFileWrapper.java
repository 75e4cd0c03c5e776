// Stand-in for the IDE host's VirtualFileWrapper: a file that may not exist yet.
package com.intellij.openapi.vfs;

import java.io.File;

public class VirtualFileWrapper {
  private final File myFile;

  public VirtualFileWrapper(File file) {
    myFile = file;
  }

  public File getFile() {
    return myFile;
  }
}
