// Stand-in for the IDE host's VFileEvent: one change in the virtual file system, sent on VFS_CHANGES.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
  private final Object myRequestor;

  protected VFileEvent(Object requestor) {
    myRequestor = requestor;
  }

  public Object getRequestor() {
    return myRequestor;
  }

  public abstract VirtualFile getFile();
}
