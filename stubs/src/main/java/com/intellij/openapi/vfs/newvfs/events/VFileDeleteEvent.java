// Stand-in for the IDE host's VFileDeleteEvent: a file is deleted.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileDeleteEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileDeleteEvent(Object requestor, VirtualFile file) {
    super(requestor);
    myFile = file;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }
}
