// Stand-in for the IDE host's VirtualFilePropertyEvent: a property (such as the name) of a file changed.
package com.intellij.openapi.vfs;

public class VirtualFilePropertyEvent extends VirtualFileEvent {
  public VirtualFilePropertyEvent(Object requestor, VirtualFile file, String propertyName, Object oldValue, Object newValue) {
    // Keeps only the file, unlike the host's event.
    super(requestor, file, file.getParent(), 0, 0);
  }
}
