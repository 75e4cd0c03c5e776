// Stand-in for the IDE host's XDebuggerUtil: makes source positions.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() {
    return INSTANCE;
  }

  public XSourcePosition createPosition(VirtualFile file, int line) {
    if (file == null) return null;
    return new XSourcePosition() {
      @Override public VirtualFile getFile() { return file; }
      @Override public int getLine() { return line; }
    };
  }
}
