// Stand-in for the IDE host's VirtualFileEvent: a change of one file, for VirtualFileListener.
package com.intellij.openapi.vfs;

public class VirtualFileEvent {
  private final VirtualFile myFile;

  /**
   * Unlike the host's event, this stub keeps only the file.
   */
  public VirtualFileEvent(Object requestor, VirtualFile file, VirtualFile parent, long oldModificationStamp, long newModificationStamp) {
    myFile = file;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public String getFileName() {
    return myFile.getName();
  }
}
