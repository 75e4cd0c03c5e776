// Stand-in for the IDE host's FileSaverDialog: asks where to save; null when cancelled.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFileWrapper;

public interface FileSaverDialog {
  VirtualFileWrapper save(String filename);
}
