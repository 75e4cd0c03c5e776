// Stand-in for the IDE host's XSourcePosition: a line in a file on this machine.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public interface XSourcePosition {
  VirtualFile getFile();

  int getLine();
}
