// Stand-in for the IDE host's VFilePropertyChangeEvent: a property (such as the name) of a file changed.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile myFile;

  /**
   * Drops the property name and both values, unlike the host's event.
   */
  public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName, Object oldValue, Object newValue) {
    super(requestor);
    myFile = file;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }
}
