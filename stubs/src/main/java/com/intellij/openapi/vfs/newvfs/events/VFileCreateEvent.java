// Stand-in for the IDE host's VFileCreateEvent: a child was created in a directory.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myParent;
  private final String myChildName;

  /** attributes, symlinkTarget and children: the host's details of the new child, unused by the stand-in. */
  public VFileCreateEvent(Object requestor, VirtualFile parent, String childName, boolean isDirectory,
                          Object attributes, String symlinkTarget, Object[] children) {
    super(requestor);
    myParent = parent;
    myChildName = childName;
  }

  @Override
  public VirtualFile getFile() {
    return myParent.findChild(myChildName);
  }
}
